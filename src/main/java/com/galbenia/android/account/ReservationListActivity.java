/*
 * Lists the application's reservations, titled as upcoming or previous according to the
 * "isPending" extra. Tapping a row records its hotel. In selection mode that is all it does before
 * the screen closes. Otherwise a past reservation opens the details screen at once, while an
 * upcoming one is first fetched again through ReservationLookupRemoteService. onResult then takes
 * that reply, stores it as the confirmed reservation and opens the details screen with isPast
 * false.
 */
package com.galbenia.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.net.ReservationLookupRemoteService;
import com.galbenia.android.util.ADMSTracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The <code>ReservationListActivity</code> displays a list of upcoming or previous reservations.
 */
public class ReservationListActivity extends CarlsonActivity implements AdapterView.OnItemClickListener {

	ReservationListAdapter adapter;
	/**
	 * Re-read from the intent on each onResume; it chooses both the title and how a tapped row is
	 * loaded.
	 */
	private boolean isPending = false;
	protected boolean isCancelAllowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_list_activity);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		isPending = getIntent().getBooleanExtra("isPending", false); 
		// The title defaults to previous reservations, and the same resource id is sent to
		// ADMSTracker as the navigation event.
		Integer titleResource = R.string.AccountReservationsPreviousTitle;
		if (isPending) {
			titleResource = R.string.AccountReservationsUpcomingTitle;
		}
		setTitle(titleResource.intValue());
		ADMSTracker.trackNavigationEvent(titleResource);
		
		initializeList();
	}
	
	/*
	 * Update the list using the application model.
	 */
	@SuppressWarnings("unchecked")
	protected void initializeList() {
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter is rebuilt on every resume, so a reservation removed from the application
		// list, such as a cancelled one, is gone when the user returns.
		adapter = new ReservationListAdapter(this, application.getReservations());
		if (listView != null) {
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);
		}
	}
	
	//**************************************************************************
	// list item selection
	//**************************************************************************
	
	/*
	 * Reservation selected from the list.
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long id) {
		
		ReservationListAdapter reservationAdapter = (ReservationListAdapter) adapterView.getAdapter();
		ConfirmedReservation item = reservationAdapter.getItem(position);
		// The hotel is recorded on the application before either branch, so a caller in selection
		// mode can read it after this screen finishes.
		application.setSelectedHotel(item.getHotel());
		isCancelAllowed = item.isCancelAllowed();
		
		Intent intent = getIntent();
		boolean selectionMode = intent.getBooleanExtra("isSelectionMode", false);
		if (selectionMode) {
			finish();
		} else {
			loadReservationDetails(position);
		}
	}

	private void loadReservationDetails(int i) {
		// Selects the reservation by list position. For upcoming stays it is then replaced by the
		// server's reply in onResult.
		application.setConfirmedReservation(i);
		
		if (isPending) {
			// Upcoming reservation details require a remote call
			showLoadingDialog();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The lookup sends the confirmation number of the reservation just selected, with the
			// "edit" action and the app's language code.
			params.add(new BasicNameValuePair("confNo", application.getConfirmedReservation().getConfirmationNumber()));
			params.add(new BasicNameValuePair("submitAction", "edit"));
			params.add(new BasicNameValuePair("language", application.getLangCode()));
			new ReservationLookupRemoteService(this).doPost(application.getSecureDomain() + "/mapp/myaccount/secure/myReservationsAction.do", params);
		} else {
			// kick off the past reservation details activity
			Intent intent = new Intent(this, ReservationDetailsActivity.class);
			// This branch runs only when isPending is false, so isPast is always true here.
			intent.putExtra("isPast", !isPending);
			startActivity(intent);
		}

	}
	
	//**************************************************************************
	// CarlsonActivity overrides
	//**************************************************************************

	@SuppressWarnings("rawtypes")
	@Override
	public void onResult(Object result) {
		
		ConfirmedReservation reservation = null; 
		
		// The reply may be a list, whose first element is used, or a single ConfirmedReservation.
		// Any other type opens nothing.
		super.onResult(result);
		if (result instanceof ArrayList) {
			ArrayList results = (ArrayList) result;
			if (results.get(0) instanceof ConfirmedReservation) {
				reservation = (ConfirmedReservation) results.get(0);
			}
		} else if (result instanceof ConfirmedReservation) {
			reservation = (ConfirmedReservation) result;
		}
		
		if (reservation != null) {
			application.setConfirmedReservation(reservation);
			// kick off the result screen
			Intent intent = new Intent(this, ReservationDetailsActivity.class);
			// Only upcoming lookups reach here, so isPast is false and the details screen may
			// offer cancellation.
			intent.putExtra("isPast", !isPending);
			startActivity(intent);
		} 
	}


	@Override
	public Boolean isAutoTrackingEnabled() {
		// Automatic tracking is off because onResume already reports the navigation with the
		// chosen title.
		return false;
	}

}
