/*
 * Sets up the shared booking web view for point redemption. It builds a redemption search URL with
 * the app language and, when one is available, the device location. It records whether a
 * redemption reservation is in progress in an application-level flag that is kept separate from
 * the one used for Stay bookings.
 */
package com.galbenia.android.redeem;

import android.location.Location;
import android.os.Bundle;

import com.galbenia.android.BookWebViewActivity;

public class RedeemActivity extends BookWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer(application.getFullSite() + "/mweb/reservation/itineraryEntrance.do?newSearch=true&rateSearchForm.redemptionSearch=true&inMobileApp=true");
		
		sb.append("&language=" + application.getLangCode());
		
		Location location = getLocation();
		// Location is optional. Without it, the URL carries only the fixed search flags and the
		// language.
		if(location != null) {
			sb.append("&mobileAppLatitude=" + location.getLatitude() + "&mobileAppLongitude=" + location.getLongitude());
		}
		
		return sb.toString();
	}


	@Override
	protected void onReservationComplete() {
		application.setInRedeemReservation(false);
	}

	@Override
	protected void onReservationStart() {
		application.setInRedeemReservation(true);
	}

	@Override
	protected boolean isReservationStarted() {
		return application.isInRedeemReservation();
	}

	@Override
	protected String getChannel() {
		return "Redeem";
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

}
