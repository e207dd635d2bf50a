package com.galbenia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * An accordian container. Sub-classes must implement the create view for item method.
 *
 * @param <T> Type of object representing a data item.
 */
public abstract class Accordian<T extends Object> extends LinearLayout {

    /*
     * Fields
     */

    // Data
    protected ArrayList<T> dataProvider = null;


    /**
     * Constructors ***********************************************************
     */

    public Accordian(Context context) {
        super(context);
    }

    public Accordian(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Lifecycle **************************************************************
     */

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Orientation is forced to vertical on every attach, overriding any orientation set in XML
        // or code before attaching.
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * View creation **********************************************************
     */

    /**
     * Returns view for an item.
     *
     * @param item
     * @return
     */
    abstract protected View createViewForItem(Object item);


    /**
     * Data provider **********************************************************
     */

    /**
     * Returns the data provider.
     *
     * @return
     */
    public ArrayList<T> getDataProvider() {

        return dataProvider;
    }

    /**
     * Sets data provider
     *
     * @param newDataProvider
     */
    public void setDataProvider(ArrayList<T> newDataProvider) {

        // clear() lets go of the previously held list without emptying it, so the caller may pass
        // the same list back after changing it.
        this.clear();
        dataProvider = newDataProvider;
        populate();
    }

    /**
     * Child views are removed only when a data provider is set; views added while it is null stay.
     */
    public void clear() {

        if (dataProvider != null) {
            dataProvider = null;
            this.removeAllViews();
        }
    }


    /**
     * Internal ***************************************************************
     */

    /**
     * Populates the container with views for each data item.
     */
    protected void populate() {

        // Requires a non-null data provider; setDataProvider(null) fails here.
        for (T item : dataProvider) {
            View view = createViewForItem(item);
            addView(view);
        }
        this.invalidate();
    }
}
