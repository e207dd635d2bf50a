package com.galbenia.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenia.android.R;
import com.galbenia.android.views.DefaultListItem;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Shows each pair through a DefaultListItem in both the closed spinner and its drop-down; only the
 * padding differs, depending on isList.
 */
public class NameValuePairAdapter extends ArrayAdapter<NameValuePair> {

    protected int dropdownViewId = 0;
    private boolean isList = false; //if list (rather than drop-down returned for dedicated drop-down)

    public NameValuePairAdapter(Context context, int textViewResourceId, List<NameValuePair> objects) {
        super(context, textViewResourceId, objects);
    }

    public NameValuePairAdapter(Context context, List<NameValuePair> objects) {
        this(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Every row inflates default_list_item, whatever layout id was passed to the constructor.
        // The casts below assume its root view is a DefaultListItem.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.default_list_item, null);
        }

        // An out-of-range position returns the view unbound, so a recycled view keeps its previous
        // pair.
        if (position < getCount()) {
            DefaultListItem li = (DefaultListItem) convertView;
            li.setData(getItem(position));
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed-spinner view is the drop-down row itself, with its padding stripped
        // afterwards.
        convertView = getDropDownView(position, convertView, parent);

        if (!isList) {
            // remove all padding so we can show in a spinner as a normal view
            ((DefaultListItem) convertView).killPadding();
        }

        return convertView;
    }

    /***
     * This set method MUST be called in order to tell the adapter view we are putting this in a list, as this
     * affects whether the padding of the returned view is kept. Note this will be false by default, so if electing
     * to use this adapter view in the drop down of a spinner, there is no need to call this passing false.
     *
     * @param isList If this adapter view is being used in a list, then pass true. Otherwise, pass false.
     */
    public void adapterViewIsList(boolean isList) {
        this.isList = isList;
    }
}
