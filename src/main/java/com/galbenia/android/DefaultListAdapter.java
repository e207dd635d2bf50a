/*
 * A list adapter that shows each item, of any type, in a recycled DefaultListItem row inflated
 * from default_list_item.
 */
package com.galbenia.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenia.android.views.DefaultListItem;

import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<Object> {
    
    public DefaultListAdapter(Context context, List<Object> array) {
        // The layout id passed here is used only by ArrayAdapter methods not overridden, since
        // getView inflates its own layout.
        super(context, android.R.layout.simple_spinner_item, array);
    }
    
    public DefaultListAdapter(Context context, String[] array) {
        super(context, android.R.layout.simple_spinner_item, array);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when Android passes one back; a new one is inflated only on the first
        // pass, and the cast below needs that layout's root to be a DefaultListItem.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.default_list_item, null);
        }
        
        ((DefaultListItem) convertView).setData(getItem(position));
        
        return convertView;
    }
}
