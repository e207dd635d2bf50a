/*
 * Follows a hotel's overview list into its detail screens: a plain section, and special offers
 * whose Check availability opens the stay booking screen. Hotels are opened and screens moved
 * through with the HotelTestCase helpers openHotel, overview, tapRow and next. bookOffer chains
 * the steps from the overview to the offer's booking screen, and the tests check that the
 * promotional code reaches the booking URL, also after the app has gone home and the hotel is
 * opened again.
 */
package com.galbenia.android.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.stay.BookActivity;

import org.junit.Test;

/**
 * Each test starts the app before opening a hotel.
 */
public class HotelDetailTest extends HotelTestCase {

	@Test
	public void sectionShowsItsTextAndImage() {
		startApp();
		HotelOverviewActivity overview = overview(openHotel("SESTO01"));
		// Rows are matched on their first text line, so the label must be given exactly as shown,
		// in capitals.
		tapRow((ListView) overview.findViewById(R.id.detailsList), "OVERVIEW");
		HotelDetailActivity section = next(overview, HotelDetailActivity.class);

		assertEquals("Overview", ((TextView) section.findViewById(R.id.activityTitle)).getText().toString());
		// The section's HTML is loaded as data, not from a URL, so the text is read from the last
		// loaded data.
		assertTrue(shadowOf((WebView) section.findViewById(R.id.webView)).getLastLoadData().data
				.contains("The Royal Palace and the Old Town are a 10-minute walk away."));
		// The section image arrives from the server; awaitImage lets the main looper run until a
		// drawable is set.
		awaitImage((ImageView) section.findViewById(R.id.imageView));
		// A plain section has no Continue button; the offer detail used in bookOffer does show
		// one.
		assertEquals(View.GONE, section.findViewById(R.id.continueButton).getVisibility());
	}

	@Test
	public void offerCheckAvailabilityCarriesItsPromoCode() {
		startApp();
		BookActivity book = bookOffer(overview(openHotel("SESTO01")), "SPRING IN STOCKHOLM");

		String url = shadowOf((WebView) book.findViewById(R.id.webView)).getLastLoadedUrl();
		// The offer's promotional code is appended right after the hotel code, SPRING15 for this
		// Stockholm offer.
		assertTrue(url, url.contains("&hotelCode=SESTO01&promotionalCode=SPRING15"));
	}

	/** Home drops the pending reservation, and the landing then shows the hotel kept in memory without starting one. */
	@Test
	public void offerOfHotelReopenedAfterGoingHome() {
		startApp();
		HotelOverviewActivity overview = overview(openHotel("GBLON01"));
		// Opens the side drawer, whose sign-in button ends on the home screen.
		overview.findViewById(R.id.action_more).performClick();
		overview.findViewById(R.id.sideSignInButton).performClick();
		next(overview, HomeActivity.class);

		// The same hotel is opened a second time after the app has gone home.
		BookActivity book = bookOffer(overview(openHotel("GBLON01")), "THEATRE BREAK");

		assertTrue(shadowOf((WebView) book.findViewById(R.id.webView)).getLastLoadedUrl().contains("&promotionalCode=THEATRE20"));
	}

	/** Opens the overview's special offers, taps the offer and its Check availability. */
	private static BookActivity bookOffer(HotelOverviewActivity overview, String offer) {
		// The offer label is matched like any row label, against the first line of the row text.
		tapRow((ListView) overview.findViewById(R.id.detailsList), "SPECIAL OFFERS");
		SpecialOffersListActivity offers = next(overview, SpecialOffersListActivity.class);
		tapRow((ListView) offers.findViewById(R.id.listView), offer);
		HotelDetailActivity detail = next(offers, HotelDetailActivity.class);
		// Continue on the offer detail is its Check availability.
		detail.findViewById(R.id.continueButton).performClick();
		return next(detail, BookActivity.class);
	}
}
