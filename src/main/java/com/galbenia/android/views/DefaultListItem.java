/*
 * List row that shows one data object in its child TextView with id label: a NameValuePair shows
 * its value, any other object its toString().
 */
package com.galbenia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.util.TextUtil;

import org.apache.http.NameValuePair;

/**
 * View used to represent items in lists.
 *
 */
public class DefaultListItem extends LinearLayout {

    /*
     * Fields
     */

    // Views
    protected TextView label = null;

    // Data
    protected Object data;

    /*
     * Construction ***********************************************************
     */

    public DefaultListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultListItem(Context context) {
        super(context);
    }

    /*
     * Setters ****************************************************************
     */

    public void setData(Object data, int textColor) {
        // The text is filled first; the label field is only assigned on this path and stays null
        // after setData(Object) alone.
        setData(data);
        label = (TextView) findViewById(R.id.label);
        label.setTextColor(textColor);
    }

    public void setData(Object data) {
        TextView innerLabel = (TextView) findViewById(R.id.label);
        // The data is stored even when there is no label child, so getData still returns it.
        this.data = data;
        if (innerLabel == null) {
            // Without a label child nothing is displayed.
            return;
        }
        // When a label exists, data must be non-null, since anything other than a NameValuePair is
        // shown through toString().
        TextUtil.insertText(innerLabel, data instanceof NameValuePair ? ((NameValuePair) data).getValue() : data.toString());
    }

    /*
     * Internal
     */

    public void killPadding() {

        TextView labelView = (TextView) findViewById(R.id.label);
        // Clears top, right and bottom padding while keeping a 10 px left inset.
        labelView.setPadding(10, 0, 0, 0);
    }


	/*
     * Getters ****************************************************************
	 */

    public Object getData() {
        return data;
    }
}
