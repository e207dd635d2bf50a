package com.galbenia.android;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbenia.android.booking.BookingUtil;
import com.galbenia.android.hotel.HotelLandingActivity;
import com.galbenia.android.util.ADMSTracker;

/**
 * Base class for Activities that represent the booking process
 *
 */
public abstract class BookWebViewActivity extends BaseWebViewActivity {
	
	/**
	 * Request code matched in onActivityResult.
	 */
	static final int ADD_EVENT_REQUEST = 1; // The request code
	
	private Location aCurrentLocation = null;

	@Override
	protected void onResume() {
		// Set before super.onResume() so the channel is in place before the login check and cookie
		// copy run.
		ADMSTracker.setChannel(this.getChannel());
		super.onResume();
		
		// Loads the start page only once per reservation; onReservationStart() must make
		// isReservationStarted() true, or every resume reloads it. There is no WebView when
		// onCreate took the login path.
		if (!this.isReservationStarted() && this.getWebView() != null) {
			this.getWebView().loadUrl(this.getUrl());
			this.onReservationStart();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both flags are cleared on creation, before any page of this flow has loaded.
		application.setInBookReservation(false);
		application.setInRedeemReservation(false);
		
		this.updateLocation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		this.setIntent(intent);
	}
	
	protected Location getLocation() {
		return aCurrentLocation;
	}

	protected void updateLocation() {
		this.aCurrentLocation = this.application.getCurrentLocation();
	}
	
	@Override
	protected WebViewClient getWebViewClient() {
		return new BookingWebViewClient();
	}
	
	protected class BookingWebViewClient extends BaseWebViewClient {
		
		protected BookingWebViewClient() {
			super();
		}
		
		/* 
		 * Handles in-app requests and special booking links within the web view;
		 * all other urls load normally.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri aUri = Uri.parse(url);
			String aUriPath = aUri.getPath();
			String aScheme = aUri.getScheme();
			String aHost = aUri.getHost();
			// Returning true keeps the WebView from loading the URL itself; only the app-handled
			// links keep it.
			boolean returnValue = true;
			
			if ("mapp".equalsIgnoreCase(aScheme) && "appRequest".equalsIgnoreCase(aHost)) {
				returnValue = inAppRequest(aUri);
			} else if (aUriPath == null) {
				// opaque urls (e.g. mailto:, tel:) are loaded normally
				returnValue = false;
			} else if (aUriPath.contains("/inAppHotelDetails")) {
				// The hotel id is the last "/" segment of the URL's path, e.g.
				// ".../inAppHotelDetails/123?x=1" gives "123".
				String[] urlSegments = aUriPath.split("/");
				String hotelId = urlSegments[urlSegments.length - 1];
				Intent intent = new Intent(BookWebViewActivity.this, HotelLandingActivity.class);
				intent.putExtra("hotelId", hotelId);
				BookWebViewActivity.this.startActivity(intent);
			} else if (aUriPath.contains("/inAppResConfirmContinue")) {
				handleActionBarClick(R.id.action_home); // Treat CTAs like a home click
			} else if (aUriPath.contains("/displayConfirmation.do") || aUriPath.contains("/rateConfirm.do")) {
				
				if (application.isLoggedIn()) {
					application.setPointsNeedRefresh(true);
				}
				
				onReservationComplete();
				// Confirmation pages still load in the WebView; the points refresh and completion
				// hook run first.
				returnValue = false;
			} else {
				returnValue = false;
			}
			
			return returnValue;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// On the confirmation page, script run in the page reveals the add-to-calendar button.
			if (url.contains("displayConfirmation.do")) {
				view.loadUrl("javascript:$('#inAppAddToCalendarButton').show();");
			}
		}

		// Requests sent out of the web view
		private boolean inAppRequest(Uri uri) {
			String path = uri.getPath();
			
			// Only /addToCal is handled; any other mapp request returns false and is left to the
			// WebView.
			if (path != null && path.startsWith("/addToCal")) {
				BookingUtil.addToCalendar(BookWebViewActivity.this, uri);
				return true;
			} else {
				return false;
			}
		}

	}
	
	/**
	 * Handle results from the sub activity here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for the calendar request goes home, whatever resultCode is; other request
		// codes are ignored.
		switch (requestCode) {
		case ADD_EVENT_REQUEST:
			handleActionBarClick(R.id.action_home); // Treat CTAs like a home click
			break;
		}
	}
	
	protected abstract String getUrl();
	
	protected abstract String getChannel();

	protected abstract boolean isReservationStarted();
	
	protected abstract void onReservationStart();
	
	protected abstract void onReservationComplete();

}
