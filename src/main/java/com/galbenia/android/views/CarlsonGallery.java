/*
 * Gallery that reports a newly selected position to an OnFlingCompleteListener. The check runs
 * each time invalidate is called, comparing getSelectedItemPosition with the last reported index.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery that notifies a listener when the selected
 * item changes.
 *
 */
public class CarlsonGallery extends Gallery {

    /**
     * Internals **************************************************************
     */

    private int lastSelectedIndex = 0;
    private OnFlingCompleteListener onFlingCompleteListener;


    /**
     * Construction ***********************************************************
     */

    public CarlsonGallery(Context context) {
        super(context);
    }

    public CarlsonGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Selection tracking *****************************************************
     */

    public int getLastSelectedIndex() {
        // Returns the index last reported to the listener, starting at 0.
        return lastSelectedIndex;
    }

    /**
     * Sets fling complete listener.
     *
     * @param l
     */
    public void setOnFlingCompleteListener(OnFlingCompleteListener l) {

        onFlingCompleteListener = l;
    }

    @Override
    public void invalidate() {

        int selected = this.getSelectedItemPosition();

        // Because lastSelectedIndex starts at 0, an initial selection of position 0 is never
        // reported.
        if (lastSelectedIndex != selected) {
            if (onFlingCompleteListener != null) {
                // The index only advances while a listener is set, so a listener set later hears
                // of the current position at the next invalidate.
                lastSelectedIndex = selected;
                onFlingCompleteListener.onFlingComplete(lastSelectedIndex);
            }
        }

        // The normal invalidation runs whether or not a change was reported.
        super.invalidate();
    }


    /**
     * Interfaces *************************************************************
     */

    public interface OnFlingCompleteListener {

        public void onFlingComplete(int position);
    }
}
