/*
 * Shows the application's current confirmed reservation and lets the user close it, book again
 * from a past stay, or cancel an upcoming one. The "isPast" extra decides which buttons appear and
 * whether the policies panel can show. Cancelling runs as a chain of callbacks. A confirmation
 * dialog leads to an entry POST handled by CancelEntryResponder, then a commit POST handled by
 * CancelCommitObserver, then, only when points may change, a user refresh handled by
 * UpdatedPointsObserver. Every path of that chain that does not fault ends in
 * finishAfterCancelComplete.
 */
package com.galbenia.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.stay.BookActivity;
import com.galbenia.android.util.ErrorParser;
import com.galbenia.android.util.StringUtil;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.views.HotelPoliciesContainer;
import com.galbenia.android.views.ReservationDetailView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The <code>ReservationDetailsActivity</code> displays detail information about an existing (past or future) 
 * hotel reservation.
 *
 */
public class ReservationDetailsActivity extends CarlsonActivity implements View.OnClickListener {

	/**
	 * Filled by ButterKnife.bind in onCreate, which assigns these fields directly, so they cannot
	 * be private.
	 */
	@BindView(R.id.continueButton)         Button continueButton;
	@BindView(R.id.cancelReservationButton) Button cancelReservationButton;
	@BindView(R.id.bookButton) Button bookButton;
	/**
	 * Also read by onResume, which never shows hotel policies for a past stay.
	 */
	private boolean isPast = false;
	private final static String LOG_TAG = "ResDetailsActivity";
	
	/**
	 * Only serves as the key passed to showDialog and matched in onCreateDialog, so both places
	 * must use this constant.
	 */
	private static final int CANCELLATION_DIALOG_ID = -1852730991;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reservation_details_activity);
		ButterKnife.bind(this);
		TextUtil.insertText(continueButton, getString(R.string.Close), Typeface.NORMAL);
		TextUtil.insertText(bookButton, getString(R.string.StayTab), Typeface.NORMAL);
		continueButton.setOnClickListener(this);
		
		// Defaults to false, so an intent without the extra, such as one from the lookup screen,
		// is treated as an upcoming reservation.
		isPast = getIntent().getBooleanExtra("isPast", false);
		
		// The Close button is restyled with setBackgroundDrawable below API 16, because
		// setBackground only exists from JELLY_BEAN.
		if (!isPast) {
			// hide the book button when viewing an upcoming reservation
			bookButton.setVisibility(View.GONE);
		} else {
			// set 'Close' button style
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
				continueButton.setBackgroundDrawable(ContextCompat
						.getDrawable(this,R.drawable.bkg_plain_white));
			else 
				continueButton.setBackground(ContextCompat
						.getDrawable(this,R.drawable.bkg_plain_white));
			continueButton.setTextColor(Color.BLACK);
		}
		
		// Cancel is offered only when the reservation is upcoming and the reservation itself
		// allows cancelling. When it shows, Close gets the same plain white style as in the
		// past-stay branch.
		if (!isPast && application.getConfirmedReservation().isCancelAllowed()) {
			TextUtil.insertText(cancelReservationButton, getString(R.string.CancelReservationButton), Typeface.NORMAL);
			cancelReservationButton.setVisibility(View.VISIBLE);
			cancelReservationButton.setOnClickListener(new CancelReservationListener());
			// set 'Close' button style
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
				continueButton.setBackgroundDrawable(ContextCompat
						.getDrawable(this,R.drawable.bkg_plain_white));
			else 
				continueButton.setBackground(ContextCompat
						.getDrawable(this,R.drawable.bkg_plain_white));
			continueButton.setTextColor(Color.BLACK);
		} else {
			// Past stays and reservations that cannot be cancelled never show the cancel button.
			cancelReservationButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the foreground, so the details are rebuilt from whatever
		// reservation the application holds at that moment.
		ReservationDetailView detailView = (ReservationDetailView) findViewById(R.id.detailView);
		ConfirmedReservation reservation = application.getConfirmedReservation();
		if (reservation != null) {
			// show summary if there is one
			if (reservation.getSummary().length() > 0) {
				TextView summaryText = (TextView) findViewById(R.id.summaryText);
				TextUtil.insertText(summaryText, reservation.getSummary());
			}
			
			// hotel policies
			if (reservation.getPolicyDescription() != null && reservation.getPolicyDescription().length() > 0 && !isPast && !reservation.isHideCost()) {
				// The policies panel needs all of these: a non-empty description, an upcoming
				// stay, and cost not hidden. Otherwise the container is hidden.
				initializeHotelPolicies();
			} else {
				// hide the container
				findViewById(R.id.expandableContainer).setVisibility(View.GONE);
			}
			
			// set hotel details and rate info
			detailView.setConfirmedReservation(reservation);
			
		}
	}
	
	/**
	 * Wired through the binding class's debounced click listener rather than through onClick
	 * below.
	 */
	@OnClick(R.id.bookButton)
	public void bookClicked() {
		// The flag is cleared before BookActivity opens, and the extra asks that screen to include
		// the hotel code.
		application.setInBookReservation(false);
		Intent intent = new Intent(this, BookActivity.class);
		intent.putExtra("includeHotelCode", true);
		startActivity(intent);
	}

	/*
	 * Click handling for the 'Close' button
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		// Only the Close button is registered with this listener, so any click that reaches here
		// just closes the screen.
		finish();
	}
	
	/*
	 * Set up the expandable Hotel Policies tab
	 */
	private void initializeHotelPolicies() {
		
		// The layout is inflated without a parent and handed to the container. guaranteePolicy is
		// looked up through the activity only after setContent has placed that layout.
		LinearLayout hotelPolicies = (LinearLayout) View.inflate(this, R.layout.include_hotel_policies, null); 
		HotelPoliciesContainer container = (HotelPoliciesContainer) findViewById(R.id.expandableContainer);
		
		ConfirmedReservation reservation = application.getConfirmedReservation();
		container.setContent(hotelPolicies);

		TextView guaranteePolicy = (TextView) findViewById(R.id.guaranteePolicy);
		// The policy description is rendered as HTML markup, not plain text.
		guaranteePolicy.setText(Html.fromHtml(reservation.getPolicyDescription()));
	}
	
	//**************************************************************************
	// CANCEL RESERVATION
	//**************************************************************************
	
	/*
	 * Creates the cancellation dialog.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other dialog id falls through to the default Activity handling.
		switch (id) {
			case CANCELLATION_DIALOG_ID:
				return createCancelReservationDialog();
		}
		return super.onCreateDialog(id);
	}
	
	private Dialog createCancelReservationDialog() {
		
		// Prefers the cancel message carried by the reservation. When it is null or empty, the
		// generic CancelReservationAlert string is used instead.
		String message = getApplicationReference().getConfirmedReservation().getCancelMessage();
		if (message == null || message.length() == 0) {
			message = getString(R.string.CancelReservationAlert);
		}
		
		return new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes starts the remote cancellation. No only dismisses the dialog, and
						// the reservation stays as it was.
						ReservationDetailsActivity.this.startCancellation();
					}
				})
				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
	}

	/*
	 * Kicks off the reservation cancellation step by sending the entry request.
	 */
	protected void startCancellation() {
		
		// The loading dialog stays up across both requests and is dismissed later by the commit or
		// points observer.
		showLoadingDialog();
		CancelEntryResponder observer = new CancelEntryResponder();
		ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
		// The responder is registered on the shared service singleton before the POST is sent, so
		// the reply reaches it.
		remoteService.addObserver(observer);
		// Entry step of the cancellation, sent with the parameters from cancelParams.
		remoteService.doPost(application.getSecureDomain() + "/mapp/reservation/secure/cancel/entrance.do", 
				cancelParams(), new ErrorParser(), null);
	}
	
	/**
	 * Posts its work to the UI thread because it is called from observer callbacks.
	 */
	protected void finishAfterCancelComplete() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				dismissLoadingDialog();
				
				// The confirmation number is read before removal because the reservation is
				// removed from the application by that number.
				String confirmationNumber = application.getConfirmedReservation().getConfirmationNumber();
				application.removeConfirmedReservation(confirmationNumber);
				finishAfterError = true;
				showErrorMessage(R.string.ReservationCancellation);
			}
		});
	}

	/**
	 * The cancel replies go to the Observer classes below, not through this callback.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void onResult(Object result) {
		
	}
	
	public void onFault(Object fault) {
		super.onFault(fault);
	}
	
	/**
	 * Opens the confirmation dialog; showDialog builds it through onCreateDialog.
	 */
	private class CancelReservationListener implements View.OnClickListener {
		
		public void onClick(View v) {
			showDialog(CANCELLATION_DIALOG_ID);
		}
	}
	
	//**************************************************************************
	// cancel reservation observers
	//**************************************************************************

	/*
	 * 1. Initial cancel request
	 */
	@SuppressWarnings({"rawtypes" } )
	protected class CancelEntryResponder implements Observer {
		
		public void update(Observable observable, Object data) {
			// Removes itself first, so the commit request made on the same singleton below does
			// not call this responder again.
			observable.deleteObserver(this);
			// A String reply is treated as a fault; anything else counts as a successful entry
			// step.
			if (data instanceof String) {
				// fault
				onFault(data);
			} else {
				// kick off the commit request
				CancelCommitObserver commitObserver = new CancelCommitObserver();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// cancelAllStays is sent both in the body and in the query string of the commit
				// URL.
				params.add(new BasicNameValuePair("cancelAllStays", "true"));
				ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
				remoteService.addObserver(commitObserver);
				remoteService.doPost(getApplicationReference().getSecureDomain() + 
						"/mapp/reservation/secure/cancel/commit.do?cancelAllStays=true", 
						params, new ErrorParser(), null);
			}
		}
	}
		
	/*
	 * 2. Cancel reservation commit
	 */
	@SuppressWarnings("rawtypes")
	protected class CancelCommitObserver implements Observer {

		public void update(Observable observable, Object data) {
			
			// kick off the points refresh if we got some points
			
			dismissLoadingDialog();
			// Unregisters before handling the reply, so this observer acts on the commit reply
			// only.
			observable.deleteObserver(this);
			if (data instanceof String) {
				// fault
				onFault(data);
			} else {
				// Points are refreshed only for a logged-in user whose cancelled reservation
				// carried a positive point total.
				if (application.isLoggedIn()) {
					ConfirmedReservation cancelledReservation = application.getConfirmedReservation();
					// The total is passed through digitsOnly before parsing. If the result is
					// empty, or parsing fails and pointsValue stays 0, no refresh is made and the
					// screen finishes directly.
					String points = StringUtil.digitsOnly(cancelledReservation.getTotalPoints());
					if (points.length() > 0) {
				        int pointsValue = 0;
				        try {
				            pointsValue = Integer.parseInt(points);
				        } catch (NumberFormatException e) {
				            Log.e(LOG_TAG, "Error parsing points", e);
				        }
				        if (pointsValue > 0
				        		) {
				        	// reservation was cancelled- refresh points
				        	application.addObserver(new UpdatedPointsObserver());
				        	// The observer is added and the loading dialog shown again before
				        	// refreshUser, because the dialog was dismissed at the top of this
				        	// method.
				        	showLoadingDialog();
				        	application.refreshUser();
				        } else {
				        	// no points to refresh- finish
				        	finishAfterCancelComplete();
				        }
					} else {
						// no points info- finish
						finishAfterCancelComplete();
					}
				} else {
					// not logged in
					finishAfterCancelComplete();
				}
			}
		}
	}

	/**
	 * Observer responsible for handling updated user information
	 */
	@SuppressWarnings({"rawtypes", "deprecation"} )
	class UpdatedPointsObserver implements Observer {
		
		// Called once the user refresh completes. It drops the loading dialog, unregisters from
		// the application and completes the cancellation.
		public void update(Observable observable, Object data) {
			
			dismissLoadingDialog();
			application.deleteObserver(this);
			
			finishAfterCancelComplete();
		}
	}

	/*
	 * Build the remote service params.
	 */
	private ArrayList<NameValuePair> cancelParams() {
		// segmentId, stayUni and hotelBrandCode go out empty. The reservation is identified only
		// through itinNo, taken from the confirmation number.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("segmentId", ""));
		params.add(new BasicNameValuePair("stayUni", ""));
		params.add(new BasicNameValuePair("hotelBrandCode", ""));
		params.add(new BasicNameValuePair("cancelAllStays", "true"));
		params.add(new BasicNameValuePair("itinNo", application.getConfirmedReservation().getConfirmationNumber()));
		return params;
	}

}
