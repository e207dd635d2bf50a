/*
 * Adapts a list of ConfirmedReservation objects to rows built from reservation_list_item, reusing
 * recycled rows and filling each with setReservation.
 */
package com.galbenia.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.views.ReservationListItemView;

import java.util.List;

/**
 * The <code>ReservationListAdapter</code> is used for the My Reservations screen.
 */
public class ReservationListAdapter extends ArrayAdapter<ConfirmedReservation> {

	public ReservationListAdapter(Context context, List<ConfirmedReservation> objects) {
		// simple_spinner_item only satisfies the ArrayAdapter constructor; getView below builds
		// the rows itself.
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	    // Inflates a new row only when there is no recycled view to reuse.
	    if (v == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.reservation_list_item, null);
	    }
	    
	    ConfirmedReservation reservation = getItem(position);
	    // The cast relies on reservation_list_item having a ReservationListItemView as its root.
	    ReservationListItemView rView = (ReservationListItemView) v;
	    rView.setReservation(reservation);
	    
		return v;
	}
	
}
