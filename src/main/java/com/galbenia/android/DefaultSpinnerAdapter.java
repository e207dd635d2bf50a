/*
 * A string spinner adapter that draws dropdown rows and the closed spinner with the same
 * DefaultListItem view. The closed view has its padding removed.
 */
package com.galbenia.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenia.android.views.DefaultListItem;

import java.util.List;

public class DefaultSpinnerAdapter extends ArrayAdapter<String> {
    
    public DefaultSpinnerAdapter(Context context, List<String> array) {
        super(context, android.R.layout.simple_spinner_item, array);
    }
    
    public DefaultSpinnerAdapter(Context context, String[] array) {
        super(context, android.R.layout.simple_spinner_item, array);
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Otherwise it inflates default_list_item,
        // whose root must be a DefaultListItem or the cast throws ClassCastException.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.default_list_item, null);
        }
        
        DefaultListItem itemView = (DefaultListItem) convertView;
        
        itemView.setData(getItem(position));
        
        return convertView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds the row through getDropDownView so both views share one code path. Only
        // killPadding makes the closed spinner differ from a dropdown row.
        DefaultListItem itemView = (DefaultListItem) getDropDownView(position, convertView, parent);
        itemView.killPadding();
        return itemView;
    }
}
