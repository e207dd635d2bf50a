/*
 * Tests how the Book screen's WebViewClient handles links from the server's pages. It checks which
 * links the app takes over (shouldOverrideUrlLoading returns true) and which are left to the web
 * view (false). Under Robolectric the web view loads nothing, so the inherited search, link, fetch
 * and submit helpers get the pages. Their links are then passed straight to the client. The
 * booking flags on the application are checked along the way.
 */
package com.galbenia.android.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.hotel.HotelLandingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneId;

public class BookLinksTest extends BookingTestCase {

	@Test
	public void resultLinksOpenTheHotelAndReturnToTheForm() {
		BookActivity book = openBook(startApp());
		type(book, "London");
		String page = search(book);
		WebView webView = (WebView) book.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A hotel link is taken over by the app and opens the hotel screen with the hotel id from
		// the link.
		assertTrue(client.shouldOverrideUrlLoading(webView, link(page, "/inAppHotelDetails/")));
		assertEquals("GBLON01", next(book, HotelLandingActivity.class).getIntent().getStringExtra("hotelId"));
		// A rate search link stays in the web view, so the results keep showing.
		assertFalse(client.shouldOverrideUrlLoading(webView, link(page, "/rateSearch.do")));
		assertEquals(View.VISIBLE, book.findViewById(R.id.webViewWrapper).getVisibility());

		// The itinerary link is taken over and turns the screen back to the search form, hiding
		// the web view.
		assertTrue(client.shouldOverrideUrlLoading(webView, link(page, "/itineraryEntrance.do")));
		assertEquals(View.VISIBLE, book.findViewById(R.id.activity_book_home).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.webViewWrapper).getVisibility());
	}

	@Test
	public void confirmationPageEndsTheBookingAndContinueRefreshesPointsOnTheWayHome() {
		BookActivity book = openBook(signIn(startApp(), "anna.berg@example.com", "Galbenia1"));
		WebView webView = (WebView) book.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Opening Book while signed in marks a booking as in progress.
		assertTrue(application.isInBookReservation());

		// A one-element array carries the final page address out of bookFirstRoom.
		String[] url = new String[1];
		String confirmation = bookFirstRoom(book, url);

		assertTrue(url[0], url[0].contains("/displayConfirmation.do?"));
		// The confirmation address is left to the web view, yet the check alone ends the booking
		// and marks the points for refresh.
		assertFalse(client.shouldOverrideUrlLoading(webView, url[0]));
		assertFalse(application.isInBookReservation());
		assertTrue(application.isPointsNeedRefresh());
		client.onPageFinished(webView, url[0]);
		// Once the confirmation page has loaded, the client runs script in it to show the
		// add-to-calendar button.
		assertEquals("javascript:$('#inAppAddToCalendarButton').show();", shadowOf(webView).getLastLoadedUrl());

		assertTrue(client.shouldOverrideUrlLoading(webView, link(confirmation, "/inAppResConfirmContinue")));
		// The continue link starts the points refresh; the test waits for it to clear the flag
		// before expecting the home screen.
		waitUntil(() -> !application.isPointsNeedRefresh());
		next(book, HomeActivity.class);
	}

	@Test
	public void addToCalendarLinkOpensTheCalendarWithTheStay() {
		BookActivity book = openBook(signIn(startApp(), "anna.berg@example.com", "Galbenia1"));
		WebView webView = (WebView) book.findViewById(R.id.webView);
		String[] url = new String[1];
		String confirmation = bookFirstRoom(book, url);
		// The confirmation number is everything after "confNo=", whose seven characters are
		// skipped, so it must be the last query parameter.
		String confNo = url[0].substring(url[0].indexOf("confNo=") + 7);

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(confirmation, "mapp://appRequest/addToCal?")));

		ShadowActivity.IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
		Intent calendar = started.intent;
		LocalDate in = LocalDate.now();
		// The calendar is started for a result with request code 1.
		assertEquals(1, started.requestCode);
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
		assertEquals("Galbenia London Riverside", calendar.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("18 Riverside Walk\nLondon SE1 2AA\nUnited Kingdom", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// The stay is expected to run from 15:00 today to 12:00 the next day, in the device's time
		// zone.
		assertEquals(in.atTime(15, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(in.plusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		String description = calendar.getStringExtra(CalendarContract.Events.DESCRIPTION);
		assertTrue(description, description.startsWith("Confirmation number: " + confNo + "\nHotel: Galbenia London Riverside\n"));
		assertTrue(description, description.contains("\nRoom type: Standard Room, Double bed\nTotal room cost: £189.00"));
	}

	/** The action bar's Book on the Book screen clears its form once; later returns keep the results. */
	@Test
	public void bookAgainFromTheBookScreenResetsTheFormOnlyOnce() {
		BookActivity book = openBook(startApp());
		type(book, "London");
		search(book);
		// On the Book screen, the action bar's Book starts another Book intent. The lines below
		// deliver it to this same activity, pausing it, passing the new intent and resuming it,
		// which brings back the empty form.
		tap(book.findViewById(R.id.action_book));
		Intent again = shadowOf(book).getNextStartedActivity();
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(book);
		system.callActivityOnNewIntent(book, again);
		system.callActivityOnResume(book);
		assertEquals(View.VISIBLE, book.findViewById(R.id.activity_book_home).getVisibility());

		type(book, "Stockholm");
		String page = search(book);
		WebView webView = (WebView) book.findViewById(R.id.webView);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(page, "/inAppHotelDetails/"));
		// A plain pause and resume with no new intent must leave the second search's results on
		// screen.
		system.callActivityOnPause(book);
		system.callActivityOnResume(book);

		assertEquals(View.VISIBLE, book.findViewById(R.id.webViewWrapper).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.activity_book_home).getVisibility());
	}

	/** Searches London, follows the first hotel's Select and books its first room as the web view
	 * would; returns the confirmation page, its address in {@code url[0]}. */
	private String bookFirstRoom(BookActivity book, String[] url) {
		type(book, "London");
		// The first rate search link on the results is the first hotel's Select; its page is
		// fetched and its first form is submitted as it stands.
		url[0] = link(search(book), "/rateSearch.do");
		return submit(url, fetch(url, null));
	}
}
