/*
 * Checks the hotel landing screen, reached from a search results link or opened directly with a
 * hotel code. The success path runs search, results page, landing summary, photo gallery with its
 * index dots, the navigation intent from the address, and availability opening the stay booking
 * screen. For an unknown code it expects the server's error in a dialog and a hidden gallery. Each
 * step waits, through waitUntil or awaitImage, for the asynchronous load it depends on before
 * asserting.
 */
package com.galbenia.android.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.booking.BookActivity;
import com.galbenia.android.views.SelectedIndexView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class HotelLandingTest extends HotelTestCase {

	@Test
	public void resultsLinkOpensLandingWithGallerySummaryAndAvailability() {
		HomeActivity home = startApp();
		// The home book action opens the search screen of the booking package, not the stay one.
		home.findViewById(R.id.action_book).performClick();
		BookActivity book = next(home, BookActivity.class);
		((TextView) book.findViewById(R.id.searchTextView)).setText("Stockholm");
		book.findViewById(R.id.searchButton).performClick();
		WebView results = (WebView) book.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(results);
		// The results arrive as HTML loaded with a base URL, so the wait is on that load.
		waitUntil(() -> page.getLastLoadDataWithBaseURL() != null);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("href=\"/inAppHotelDetails/SESTO01\""));
		// The client is called with the link's href made absolute against the full site, as the
		// WebView would pass it; the app handles it by opening the landing.
		page.getWebViewClient().shouldOverrideUrlLoading(results, application.getFullSite() + "/inAppHotelDetails/SESTO01");

		HotelLandingActivity landing = next(book, HotelLandingActivity.class);
		waitUntil(() -> landing.findViewById(R.id.hotelAddressText) != null);
		// The summary text runs: a ">" marker, the hotel name in capitals, the address, then the
		// phone number.
		assertEquals(">\nGALBENIA HARBOUR HOTEL STOCKHOLM\nNybrokajen 7, 111 48 Stockholm, Sweden\n+46 8 555 010 00\n",
				visibleText(summary(landing)));

		Gallery gallery = (Gallery) landing.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, ((View) gallery.getParent()).getVisibility());
		SelectedIndexView dots = (SelectedIndexView) landing.findViewById(R.id.selectedIndexView);
		// Three photos give three gallery items and three index dots.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		awaitImage((ImageView) gallery.getChildAt(0).findViewById(R.id.galleryImage));
		gallery.setSelection(2);
		// Selecting the third photo moves the dots to index 2; the update is waited for, not read
		// at once.
		waitUntil(() -> dots.getSelectedIndex() == 2);

		landing.findViewById(R.id.hotelAddressText).performClick();
		Intent navigation = shadowOf(landing).getNextStartedActivity();
		// Tapping the address starts navigation to the hotel's latitude,longitude, here
		// 59.331,18.076.
		assertEquals("google.navigation:q=59.331,18.076", navigation.getDataString());

		landing.findViewById(R.id.availabilityButton).performClick();
		// The name is written out in full because the imported BookActivity is the booking
		// package's class.
		com.galbenia.android.stay.BookActivity stay = next(landing, com.galbenia.android.stay.BookActivity.class);
		assertTrue(shadowOf((WebView) stay.findViewById(R.id.webView)).getLastLoadedUrl().contains("&hotelCode=SESTO01"));
	}

	@Test
	public void unknownHotelShowsServerError() {
		startApp();
		// A hotel code the server does not know.
		Intent intent = new Intent(application, HotelLandingActivity.class).putExtra("hotelId", "XXNOPE1");
		HotelLandingActivity landing = Robolectric.buildActivity(HotelLandingActivity.class, intent).setup().get();

		// Waits until the dialog exists and is showing, since it appears only after the server
		// replies.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("We could not find the hotel XXNOPE1.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The gallery's container is left INVISIBLE, not GONE, when loading fails.
		assertEquals(View.INVISIBLE, ((View) landing.findViewById(R.id.gallery).getParent()).getVisibility());
	}
}
