/*
 * Abstract base for hotel list screens: subclasses fill the shared hotels list in updateHotels,
 * and each resume rebuilds an adapter over it. A tap stores the hotel as the application's
 * selection, then either finishes when the intent asks for selection mode or opens the landing
 * screen for that hotel. Subclasses with their own layout override usingCustomView, and may swap
 * the click listener or error message through the protected hooks.
 */
package com.galbenia.android.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.HotelListItem;
import com.galbenia.android.util.ADMSTracker;

import java.util.ArrayList;

public abstract class HotelListActivity extends CarlsonActivity implements AdapterView.OnItemClickListener {

    protected ListView listView;
    protected ArrayList<HotelListItem> hotels = new ArrayList<HotelListItem>();
    protected HotelListAdapter hotelListAdapter;

    protected abstract void updateHotels();
    
    /**
     * Returns false when the current layout has no list view, which makes updateListView do
     * nothing.
     */
    protected boolean findListInLayout() {
        listView = (ListView)findViewById(R.id.listView);
        return listView != null;
    }
    
    /**
     * When overridden to return true, onCreate sets neither the default layout nor the title,
     * leaving both to the subclass.
     */
    protected boolean usingCustomView() {
    	return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!usingCustomView()) {
        	setContentView(R.layout.default_list_activity);
        	setTitle(R.string.Hotels);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Order matters: the list must be refreshed before the adapter is built over it.
        updateHotels();    
        updateListView();
        
        if (this.getIntent().getBooleanExtra("isSelectionMode", false)) {
            ADMSTracker.trackEventHotelListing();
        }
    }

    protected void updateListView() {
        if (findListInLayout()) {
            // A new adapter is created on each resume, wrapping the same hotels list.
            hotelListAdapter = new HotelListAdapter(this, hotels);
            
            listView.setAdapter(hotelListAdapter);
            listView.setOnItemClickListener(hotelItemClickListener());
            
            hotelListAdapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HotelListAdapter adapter = (HotelListAdapter)parent.getAdapter();
        HotelListItem hotel = adapter.getItem(position);

        // Set in both branches, so a caller in selection mode reads the choice from the
        // application after this screen finishes.
        application.setSelectedHotel(hotel);

        if (this.getIntent().getBooleanExtra("isSelectionMode", false)) {
            ADMSTracker.trackEventSelectHotel();
            
            finish();
        } else {
            // display hotel detail view
            Intent intent = new Intent(this, HotelLandingActivity.class);
            intent.putExtra("hotelId", hotel.getId());
            startActivity(intent);
        }
    }
    
    /**
     * Resource id of the no-results message; subclasses may return a different one.
     */
    protected int getErrorMessage() {
		return R.string.NoResultsMessage;
	}
    
	/**
	 * Subclasses can return another listener to change what a tap does.
	 */
	protected AdapterView.OnItemClickListener hotelItemClickListener() {
		return this;
	}
}
