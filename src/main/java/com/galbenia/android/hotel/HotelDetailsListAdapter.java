/*
 * Adapter that lists hotel details by name, reusing an arrow row layout and showing each name as
 * plain uppercase text.
 */
package com.galbenia.android.hotel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.models.HotelDetail;
import com.galbenia.android.util.TextUtil;

import java.util.List;

public class HotelDetailsListAdapter extends ArrayAdapter<HotelDetail> {

    public HotelDetailsListAdapter(Context context, List<HotelDetail> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    public View getView(int position, View view, ViewGroup parent) {
        TextView textView;
        // The name may hold HTML markup, which is why it goes through Html.fromHtml below.
        String text = getItem(position).getName();

        // Recycled rows keep their inflated layout; only the label text is replaced.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.arrow_list_item, null);
        }

        textView = (TextView)(view.findViewById(R.id.label));

        // fromHtml strips tags and resolves entities before uppercasing, so "Spa &amp; Pool" shows
        // as "SPA & POOL".
        TextUtil.insertText(textView, Html.fromHtml(text).toString().toUpperCase(), Typeface.NORMAL);

        return view;
    }
}
