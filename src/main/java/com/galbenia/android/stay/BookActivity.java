/*
 * Sets up the shared booking web view for Stay bookings. getUrl picks the start page from the
 * launching Intent. A notification deep link is used as is, but only if it points at the
 * configured site. Otherwise the home page URL is assembled from the language, then either a hotel
 * code or the device location, and then an optional promotional code. Reservation progress is kept
 * in an application-level flag.
 */
package com.galbenia.android.stay;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galbenia.android.BookWebViewActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.HotelListItem;

public class BookActivity extends BookWebViewActivity {

	private static final String TAG = "BookActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onReservationComplete() {
		application.setInBookReservation(false);
	}

	@Override
	protected void onReservationStart() {
		application.setInBookReservation(true);
	}

	@Override
	protected boolean isReservationStarted() {
		return application.isInBookReservation();
	}
    
	@Override
	protected String getUrl() {
		Intent intent = getIntent();
		StringBuffer sb = new StringBuffer();
		boolean launchFromAirshipNotif = intent.getBooleanExtra("urbanairship_extras", false);
		String deepLinkUrl = intent.getStringExtra("com.galbenia.android.EXTRA_DEEPLINK_URL");
		
		// A deep link is followed only when both conditions hold. A notification link to another
		// host falls through to the home page.
		if(launchFromAirshipNotif && isSiteUrl(deepLinkUrl)) {
			sb.append(deepLinkUrl);
		} else {
		
			sb.append(application.getFullSite());
			sb.append("/mweb/home.do?inMobileApp=true");
			sb.append("&language=");
			sb.append(application.getLangCode());
	
			final boolean includeHotelCode = getIntent().getBooleanExtra("includeHotelCode", false);
			HotelListItem hotel = application.getSelectedHotel();
			// The hotel code takes priority, and the location is sent only when no hotel code is
			// added. Extra values are concatenated without URL encoding.
			if(includeHotelCode && hotel != null) {
				sb.append("&hotelCode=" + hotel.getId());
			} else {
				Location location = getLocation();
				if(location != null) {
					sb.append("&mobileAppLatitude=" + location.getLatitude() + "&mobileAppLongitude=" + location.getLongitude());
				}
			}
			
			String promoCode = getIntent().getStringExtra("promotionalCode");
			// A promotional code that is empty or missing adds no parameter.
			if(promoCode != null && promoCode.length() > 0) {
				sb.append("&promotionalCode=" + promoCode);
			}
		}
		
		String url = sb.toString();
		Log.i(TAG, "URL: " + url);
		
		return url;
	}
	
	/**
	 * Scheme and host are compared without regard to case, and port and path are ignored. So a
	 * link with the site's scheme and host but any path counts as on-site.
	 */
	private boolean isSiteUrl(String url) {
		if(url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri site = Uri.parse(String.valueOf(application.getFullSite()));
		return target.getScheme() != null && target.getScheme().equalsIgnoreCase(site.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(site.getHost());
	}
	
	/**
	 * Builds one query fragment. For example, key "a" and value "b" give "&a=b".
	 */
	protected String appendKeyValue(String key, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append("&");
		sb.append(key);
		sb.append("=");
		sb.append(value);
		return sb.toString();
	}

	@Override
	protected int getActionBarButtonForPressedState() {
		return R.id.action_book_container;
	}

	@Override
	protected String getChannel() {
		return "Stay";
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}
}
