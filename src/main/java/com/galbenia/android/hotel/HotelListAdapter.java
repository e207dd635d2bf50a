/*
 * Adapter that shows hotel list items in rows bound by HotelListItemView.
 */
package com.galbenia.android.hotel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenia.android.R;
import com.galbenia.android.models.HotelListItem;
import com.galbenia.android.views.HotelListItemView;

import java.util.List;

public class HotelListAdapter extends ArrayAdapter<HotelListItem> {

    public HotelListAdapter(Context context, List<HotelListItem> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    public View getView(int position, View view, ViewGroup parent) {
        HotelListItem hotel = getItem(position);

        // The row layout's root must be a HotelListItemView, since the row is cast to that type
        // before binding.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.hotel_list_item, null);
        }

        ((HotelListItemView)view).setHotel(hotel);

        return view;
    }
}
