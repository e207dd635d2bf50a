package com.galbenia.android.navigationMenu;

/**
 * One no-argument action carried by a NavigationMenuItem.
 */
public interface NavigationMenuItemCallback {

    void execute();
}
