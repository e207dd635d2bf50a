/*
 * Lists the selected hotel's special offers and, on a tap, stores the chosen offer on the hotel
 * and opens the detail screen in special-offer mode. When the selection is not a Hotel, no adapter
 * or click listener is set and the list stays empty.
 */
package com.galbenia.android.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.Hotel;
import com.galbenia.android.models.HotelDetail;
import com.galbenia.android.models.SpecialOffer;

import java.util.ArrayList;

public class SpecialOffersListActivity extends CarlsonActivity implements AdapterView.OnItemClickListener {

	private HotelDetailsListAdapter adapter;
	/**
	 * Kept null when the selected hotel is not a Hotel.
	 */
	Hotel hotel = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.default_list_activity);
		
		if ((application.getSelectedHotel() != null) && (application.getSelectedHotel() instanceof Hotel)) {
			hotel = (Hotel)application.getSelectedHotel();
			ArrayList<HotelDetail> details = new ArrayList<HotelDetail>();
			
			// Offers are copied into a HotelDetail list because the shared adapter is typed on
			// HotelDetail.
			for (SpecialOffer offer: hotel.getSpecialOffers()) {
				details.add(offer);
			}
			
			adapter = new HotelDetailsListAdapter(this, details);
			ListView listView = (ListView )findViewById(R.id.listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter is non-null here, since the click listener is only set after it is created.
		HotelDetail item = adapter.getItem(position);
		if ((item instanceof SpecialOffer) && (application.getSelectedHotel() instanceof Hotel)) {
			Intent intent = new Intent(this, HotelDetailActivity.class);
			((Hotel)application.getSelectedHotel()).setSelectedSpecialOffer((SpecialOffer)item);
			// -1 makes HotelDetailActivity read the offer stored on the hotel just above, not an
			// index into the details list.
			intent.putExtra("detailIndex", -1);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		}
	}
}
