/*
 * Value holder for one navigation drawer row: an icon resource id, the label text and the callback
 * to run for that row.
 */
package com.galbenia.android.navigationMenu;

public class NavigationMenuItem {

    private int imageResource;
    private String displayName;
    private NavigationMenuItemCallback navigationMenuItemCallback;

    public NavigationMenuItem(int imageResource, String displayName, NavigationMenuItemCallback navigationMenuItemCallback) {
        this.imageResource = imageResource;
        this.displayName = displayName;
        this.navigationMenuItemCallback = navigationMenuItemCallback;
    }

    /**
     * Package-private. NavigationMenuArrayAdapter reads it within the package and passes it to
     * ImageView.setImageResource, so it must be a drawable resource id.
     */
    int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public NavigationMenuItemCallback getNavigationMenuItemCallback() {
        return navigationMenuItemCallback;
    }

    public void setNavigationMenuItemCallback(NavigationMenuItemCallback navigationMenuItemCallback) {
        this.navigationMenuItemCallback = navigationMenuItemCallback;
    }
}
