/*
 * Tests the Book screen's search form: suggestions, room and guest counts, date limits,
 * promotional codes, points, searching near the last known location and server errors. Each test
 * fills the form through BookingTestCase helpers. It taps Search and reads the result page that
 * the web view was given. One test checks the booking client's cookie jar directly.
 */
package com.galbenia.android.booking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.util.OkHttpClientUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class BookSearchTest extends BookingTestCase {

	/**
	 * Locale.US keeps the day and month names in the same language as the result page, whatever
	 * the device's default locale is.
	 */
	private static final DateTimeFormatter STAY = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US);

	@Test
	public void cityPickedFromSuggestionsWithTwoRoomsShowsTheCitysHotels() {
		BookActivity book = openBook(startApp());

		// The first suggestion for the partial text is picked; the city's full name then fills the
		// field.
		pickSuggestion(book, "stockh", 0);
		plus((ViewGroup) book.findViewById(R.id.roomCountSelectorWidget));
		// The plus taps raise the room count to two and add an adult to the second room; the page
		// is expected to report three guests in all.
		plus((ViewGroup) book.findViewById(R.id.roomSelectorsLayout2).findViewById(R.id.roomSelectorAdults));
		String page = search(book);

		assertEquals("Stockholm, Sweden", ((TextView) book.findViewById(R.id.searchTextView)).getText().toString());
		assertTrue(page, page.contains("<h1>2 hotels in Stockholm, Sweden</h1>"));
		assertTrue(page, page.contains("1 night, 2 rooms, 3 guests"));
		assertTrue(page, page.contains("href=\"/inAppHotelDetails/SESTO01\">Galbenia Harbour Hotel Stockholm<"));
		assertTrue(page, page.contains("href=\"/inAppHotelDetails/SESTO02\">Galbenia Park Inn Stockholm Arlanda<"));
		assertEquals(View.VISIBLE, book.findViewById(R.id.webViewWrapper).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.activity_book_home).getVisibility());
	}

	@Test
	public void suggestionsAreHeadedByTheirType() {
		AutoCompleteTextView search = type(openBook(startApp()), "stockh");
		waitUntil(() -> search.isPopupShowing());
		ListAdapter rows = search.getAdapter();

		assertEquals("City, state, country", header(rows, 0, search));
		assertEquals("Hotels", header(rows, 1, search));
		// A row with no header continues the group above it, here the hotels group.
		assertEquals(null, header(rows, 2, search));
		assertEquals("Airports", header(rows, 3, search));
		assertEquals("Attractions", header(rows, 4, search));
	}

	@Test
	public void movingCheckInPastCheckOutPushesCheckOutAndBothStayWithinThreeYears() {
		BookActivity book = openBook(startApp());
		LocalDate today = LocalDate.now();

		tap(book.findViewById(R.id.checkinLayout));
		DatePickerDialog checkIn = datePicker(book);
		assertEquals(today, day(checkIn.getDatePicker().getMinDate()));
		// Check-in may fall from today up to three years ahead.
		assertEquals(today.plusYears(3), day(checkIn.getDatePicker().getMaxDate()));
		LocalDate in = today.plusDays(5);
		// DatePicker months start at 0, so one is taken from the month value.
		checkIn.updateDate(in.getYear(), in.getMonthValue() - 1, in.getDayOfMonth());
		checkIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		tap(book.findViewById(R.id.checkoutLayout));
		DatePickerDialog checkOut = datePicker(book);
		// Checking in five days from now pushes the check-out's earliest day to the day after. Its
		// latest day is one day before the three-year limit.
		assertEquals(in.plusDays(1), day(checkOut.getDatePicker().getMinDate()));
		assertEquals(today.plusYears(3).minusDays(1), day(checkOut.getDatePicker().getMaxDate()));
		// The check-out picker is cancelled, so the pushed check-out stays and the search covers
		// one night.
		checkOut.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();

		type(book, "London");
		String page = search(book);
		assertTrue(page, page.contains(in.format(STAY) + " - " + in.plusDays(1).format(STAY) + ": 1 night"));
	}

	@Test
	public void destinationWithoutHotelsShowsTheServersErrorsOnTheForm() {
		BookActivity book = openBook(startApp());
		type(book, "Atlantis");

		tap(book.findViewById(R.id.searchButton));

		// A ProgressDialog is itself an AlertDialog, so the wait skips it and holds out for the
		// error alert.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("We could not search for hotels.\nWe found no hotels for Atlantis.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The search form stays on screen under the error.
		assertEquals(View.VISIBLE, book.findViewById(R.id.activity_book_home).getVisibility());
	}

	@Test
	public void typedPromotionalCodeAndPointsReachTheResults() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		home.findViewById(R.id.searchTextView).performClick();
		BookActivity book = showWindow(next(home, BookActivity.class));

		type(book, "Stockholm");
		((Spinner) book.findViewById(R.id.moreSearchOptionsButton)).setSelection(6);
		waitUntil(() -> book.findViewById(R.id.searchOptionsEditText).getVisibility() == View.VISIBLE);
		((EditText) book.findViewById(R.id.searchOptionsEditText)).setText("spring15");
		String page = search(book);
		assertTrue(page, page.contains("<h1>1 hotel in Stockholm</h1>"));
		assertTrue(page, page.contains("Spring in Stockholm: from kr1,232.50 for the stay"));

		// Back returns from the results to the form for the second search.
		book.onBackPressed();
		((Spinner) book.findViewById(R.id.moreSearchOptionsButton)).setSelection(0);
		book.findViewById(R.id.currencySelectorPoints).performClick();
		page = search(book);
		assertTrue(page, page.contains("Reward night: from 28,000 points for the stay"));
	}

	@Test
	public void nearMeSearchesAroundTheLastKnownLocation() {
		Location stockholm = new Location(LocationManager.GPS_PROVIDER);
		stockholm.setLatitude(59.33);
		stockholm.setLongitude(18.07);
		// The last known GPS location is set before Book opens, so the locator button finds it.
		shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, stockholm);
		BookActivity book = openBook(startApp());

		tap(book.findViewById(R.id.locatorImageView));
		String page = search(book);

		assertEquals("Hotels near my location", ((TextView) book.findViewById(R.id.searchTextView)).getHint().toString());
		assertTrue(page, page.contains("<h1>2 hotels in your location</h1>"));
		assertTrue(page, page.contains("Galbenia Harbour Hotel Stockholm"));
		// Only hotels near the given coordinates may be listed.
		assertFalse(page, page.contains("London"));
	}

	/** The booking page's client follows links and redirects to other hosts too. */
	@Test
	public void bookingClientKeepsTheSitesCookiesForTheSite() {
		startApp();
		// The cookie jar is the one the booking client uses for the full site's domain.
		CookieJar jar = OkHttpClientUtil.getCookieJar(application, application.getFullSiteDomain());
		HttpUrl site = HttpUrl.get(application.getFullSite() + "/mweb/home.do");
		HttpUrl other = site.newBuilder().host("localhost").build();
		String session = jar.loadForRequest(site).toString();
		// A session cookie from another host is stored in the same jar.
		jar.saveFromResponse(other, Arrays.asList(Cookie.parse(other, "JSESSIONID=elsewhere")));

		assertTrue(session, session.startsWith("[JSESSIONID="));
		assertEquals(session, jar.loadForRequest(site).toString());
		// The cookie stays with its own host. Its path defaults to the request path's directory,
		// so /mweb/home.do gives /mweb.
		assertEquals("[JSESSIONID=elsewhere; path=/mweb]", jar.loadForRequest(other).toString());
	}

	/** The header above a suggestion row, or null where the row continues its group. */
	private static String header(ListAdapter rows, int position, AutoCompleteTextView parent) {
		// getView needs a ViewGroup parent, and the text field is not one, so the field's own
		// parent is used.
		TextView separator = (TextView) rows.getView(position, null, (ViewGroup) parent.getParent()).findViewById(R.id.separator);
		return separator.getVisibility() == View.VISIBLE ? separator.getText().toString() : null;
	}

	private static DatePickerDialog datePicker(BookActivity book) {
		// The tap adds the date picker fragment asynchronously; pending transactions are run so
		// that the lookup by tag finds it.
		book.getSupportFragmentManager().executePendingTransactions();
		return (DatePickerDialog) ((DialogFragment) book.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
	}

	private static LocalDate day(long millis) {
		// The picker's milliseconds are read in the device's time zone, the same zone
		// LocalDate.now() uses, so the two can be compared as days.
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
