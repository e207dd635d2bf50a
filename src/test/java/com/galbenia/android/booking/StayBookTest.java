/*
 * Drives the web-view booking screens: each test reaches a BookActivity or a RedeemActivity, reads
 * the URL its WebView last loaded, then fetches and submits those pages through the inherited
 * helpers and asserts on the returned HTML. The WebView client's shouldOverrideUrlLoading decides
 * which links stay inside the page (false) and which the app handles itself (true), such as the
 * calendar request. The application object holds the reservation flags, in-book and in-redeem,
 * which the flows set and clear. checkAvailability fixes the order a hotel booking needs: start
 * the app, open the landing, wait for its details, then tap availability.
 */
package com.galbenia.android.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.hotel.HotelLandingActivity;
import com.galbenia.android.redeem.RedeemActivity;
import com.galbenia.android.stay.BookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Booking in a web view only: at a given hotel (stay.BookActivity) and with points (RedeemActivity). */
public class StayBookTest extends BookingTestCase {

	@Test
	public void checkAvailabilityLoadsTheHotelsBookingPageWhosePhoneLinkTheWebViewKeeps() {
		// The landing is opened for this hotel code, so the booking page URL ends with the same
		// code.
		BookActivity stay = checkAvailability("SESTO01");
		WebView webView = (WebView) stay.findViewById(R.id.webView);
		// The URL is kept in a one-element array, which is the form that fetch and submit take.
		String[] url = { shadowOf(webView).getLastLoadedUrl() };

		// Exact match: full site, then the mobile query parameters, then the hotel code, so any
		// change in parameter order fails here.
		assertEquals(application.getFullSite() + "/mweb/home.do?inMobileApp=true&language=en&hotelCode=SESTO01", url[0]);
		String page = fetch(url, null);
		assertTrue(page, page.contains("<p>Galbenia Harbour Hotel Stockholm, Nybrokajen 7, 111 48 Stockholm, Sweden</p>"));
		// A false return means the tel: link taken from the page stays inside the web view and is
		// not claimed by the app.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(page, "tel:")));
	}

	@Test
	public void bookingAtTheHotelEndsTheReservationAndTheCalendarsReturnGoesHome() {
		BookActivity stay = checkAvailability("GBLON01");
		WebView webView = (WebView) stay.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String[] url = { shadowOf(webView).getLastLoadedUrl() };
		// Opening the booking screen from a landing marks a booking reservation as in progress;
		// the flag is checked again after the guest form is sent.
		assertTrue(application.isInBookReservation());

		String results = submit(url, fetch(url, null));
		assertTrue(results, results.contains("<h1>1 hotel in Galbenia London Riverside</h1>"));
		// The next page comes from the rate search link on the results page, not from whatever
		// address the submit left in the array.
		url[0] = link(results, "/rateSearch.do");
		// The guest form is sent as name/value pairs: first name, last name, then e-mail.
		String confirmation = submit(url, fetch(url, null), "firstName", "Ada", "lastName", "Guest", "email", "ada@example.com");
		assertFalse(client.shouldOverrideUrlLoading(webView, url[0]));
		// The reservation flag is off once the confirmation has come back.
		assertFalse(application.isInBookReservation());

		// The addToCal app-request link is claimed by the app (true), and it starts a calendar
		// insert that expects a result.
		assertTrue(client.shouldOverrideUrlLoading(webView, link(confirmation, "mapp://appRequest/addToCal?")));
		ShadowActivity.IntentForResult calendar = shadowOf(stay).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT, calendar.intent.getAction());
		// Returning RESULT_OK for the calendar intent is what moves the booking screen on to the
		// home screen checked next.
		shadowOf(stay).receiveResult(calendar.intent, Activity.RESULT_OK, null);
		next(stay, HomeActivity.class);
	}

	/** Nothing in the app starts the redeem screen; a caller would, as here. */
	@Test
	public void redeemScreenLoadsTheRewardSearchNearTheLastKnownLocation() {
		// The last known GPS fix is set before the app starts, so the redeem URL carries 51.5 and
		// -0.12.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		startApp();

		// The redeem screen is built directly rather than reached by a tap.
		RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();

		String[] url = { shadowOf((WebView) redeem.findViewById(R.id.webView)).getLastLoadedUrl() };
		// The coordinates come last, as mobileAppLatitude and mobileAppLongitude, after the
		// redemption and language parameters.
		assertEquals(application.getFullSite() + "/mweb/reservation/itineraryEntrance.do?newSearch=true&rateSearchForm.redemptionSearch=true"
				+ "&inMobileApp=true&language=en&mobileAppLatitude=51.5&mobileAppLongitude=-0.12", url[0]);
		// Loading the redeem screen marks a redeem reservation as in progress.
		assertTrue(application.isInRedeemReservation());
		String results = submit(url, fetch(url, null));
		assertTrue(results, results.contains("<h1>2 hotels in your location</h1>"));
		assertTrue(results, results.contains("Reward night: from 18,000 points for the stay"));
	}

	/** The landing screen of a hotel, as a results link opens it, and its Check availability. */
	private BookActivity checkAvailability(String hotelCode) {
		startApp();
		// The hotel code goes in the hotelId extra, the same extra that HotelTestCase.openHotel
		// uses.
		Intent hotel = new Intent(application, HotelLandingActivity.class).putExtra("hotelId", hotelCode);
		HotelLandingActivity landing = Robolectric.buildActivity(HotelLandingActivity.class, hotel).setup().get();
		// The address text is present once the hotel details have arrived; the availability tap
		// comes after this wait.
		waitUntil(() -> landing.findViewById(R.id.hotelAddressText) != null);
		landing.findViewById(R.id.availabilityButton).performClick();
		// The tap starts the stay booking screen, and next returns that activity.
		return next(landing, BookActivity.class);
	}
}
