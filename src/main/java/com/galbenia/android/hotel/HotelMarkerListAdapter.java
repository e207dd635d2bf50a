/*
 * Adapter that shows hotel marker data in the same row view as the hotel list.
 */
package com.galbenia.android.hotel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenia.android.R;
import com.galbenia.android.models.HotelMarkerData;
import com.galbenia.android.views.HotelListItemView;

import java.util.ArrayList;

public class HotelMarkerListAdapter extends ArrayAdapter<HotelMarkerData> {

    public HotelMarkerListAdapter(Context context, ArrayList<HotelMarkerData> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public int getPosition(HotelMarkerData item) {
        // Plain delegation to ArrayAdapter, which finds the item by equals.
        return super.getPosition(item);
    }

    public View getView(int position, View view, ViewGroup parent) {
        HotelMarkerData hotelData = getItem(position);

        // Recycled rows are reused as they are; the cast below needs the inflated root to be a
        // HotelListItemView.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.hotel_list_item, null);
        }

        ((HotelListItemView)view).setHotel(hotelData);

        return view;
    }

}
