package com.galbenia.android.navigationMenu;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenia.android.R;

import java.util.ArrayList;

/**
 * Binds each NavigationMenuItem to the navigation_drawer_item layout, showing its icon and display
 * name.
 */
public class NavigationMenuArrayAdapter extends ArrayAdapter<NavigationMenuItem> {

    public NavigationMenuArrayAdapter(Activity activity, ArrayList<NavigationMenuItem> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default text view.
        super(activity, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        NavigationMenuItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            // attachToRoot is false because the list adds the row itself. The parent still
            // supplies the layout params.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_drawer_item, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.menu_icon);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.menu_text);
            convertView.setTag(viewHolder);
        } else {

            // A recycled row always carries a ViewHolder tag, because every row is created and
            // tagged above.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        viewHolder.textView.setText(item.getDisplayName());
        viewHolder.imageView.setImageResource(item.getImageResource());
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Holds the two child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

}
