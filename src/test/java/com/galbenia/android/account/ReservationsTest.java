/*
 * Covers the reservation screens for signed-in and signed-out users: upcoming and past lists,
 * details, the two-step cancel, look-up by name and number, and the hub that links them. Most
 * screens open after a server reply, so tests go through await, which waits for the previous
 * screen to start another before taking it. Dialogs are read through dialogMessage, which skips
 * the loading dialog. The cancel tests check the application's stored reservations and points as
 * well as the dialogs.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.galbenia.android.R;
import com.galbenia.android.hotel.HotelLandingActivity;
import com.galbenia.android.stay.BookActivity;
import com.galbenia.android.views.HotelSummaryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Server;

/** The reservation screens: My Trips / Recent Stays, details, cancel, look-up and the My Reservations hub. */
public class ReservationsTest extends AccountTestCase {

	@Test
	public void myTripsAndRecentStaysListTheAccountsStays() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");

		drawerItem(home, R.string.MyTrips);
		// The list is started from home only after the server replies, hence await rather than
		// next.
		ReservationListActivity trips = await(home, ReservationListActivity.class);
		String text = visibleText(trips.getWindow().getDecorView());
		assertTrue(text, text.contains(trips.getString(R.string.AccountReservationsUpcomingTitle)));
		// The visible text puts a hotel's name and its confirmation number on consecutive lines,
		// so both are matched together with their line breaks.
		assertTrue(text, text.contains("GALBENIA HARBOUR HOTEL STOCKHOLM\n41920001\n"));
		assertTrue(text, text.contains("41920002"));
		assertFalse("past and cancelled stays are not upcoming", text.contains("41920003") || text.contains("41920004"));

		drawerItem(home, R.string.RecentStaysTitle);
		ReservationListActivity stays = await(home, ReservationListActivity.class);
		text = visibleText(stays.getWindow().getDecorView());
		assertTrue(text, text.contains(stays.getString(R.string.AccountReservationsPreviousTitle)));
		assertTrue(text, text.contains("41920003"));
		// Recent stays must leave out the upcoming reservation shown on My Trips.
		assertFalse(text, text.contains("41920001"));
	}

	@Test
	public void accountWithoutStaysGetsNoResults() {
		HomeActivity home = signIn(startApp(), "sam.taylor@example.com", "Webonly123");
		drawerItem(home, R.string.MyTrips);
		// An account without stays gets a message dialog instead of a list screen.
		assertEquals(home.getString(R.string.NoResults), dialogMessage());
	}

	@Test
	public void upcomingStayDetailsAreFetchedAndTheHotelCardOpensTheHotel() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		drawerItem(home, R.string.MyTrips);
		ReservationListActivity trips = await(home, ReservationListActivity.class);

		ReservationDetailsActivity details = tapRow(trips, 0);
		String text = visibleText(details.getWindow().getDecorView());
		assertTrue(text, text.contains("41920001"));
		assertTrue(text, text.contains("3 nights, 1 room, 2 adults"));
		assertTrue(text, text.contains("ROOM 1"));
		// An upcoming stay can be cancelled but not booked again, so the cancel button shows and
		// the book button is gone.
		assertEquals(View.VISIBLE, details.findViewById(R.id.cancelReservationButton).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.bookButton).getVisibility());

		findHotelCard(details).performClick();
		HotelLandingActivity landing = next(details, HotelLandingActivity.class);
		// Tapping the hotel card passes the reservation's hotel id to the landing screen as the
		// hotelId extra.
		assertEquals("SESTO01", landing.getIntent().getStringExtra("hotelId"));
	}

	@Test
	public void pastStayOpensDirectlyAndBookOpensBookingForItsHotel() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		drawerItem(home, R.string.RecentStaysTitle);
		ReservationListActivity stays = await(home, ReservationListActivity.class);

		ReservationDetailsActivity details = tapRow(stays, 0);
		assertTrue(visibleText(details.getWindow().getDecorView()).contains("41920003"));
		// A past stay has no cancel button. Its book button opens booking instead.
		assertEquals(View.GONE, details.findViewById(R.id.cancelReservationButton).getVisibility());

		details.findViewById(R.id.bookButton).performClick();
		BookActivity book = next(details, BookActivity.class);
		WebView page = (WebView) book.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The booking page URL carries the past stay's hotel code as a query parameter.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("&hotelCode=GBLON01"));
	}

	@Test
	public void cancellingAPointsStayRefreshesTheMemberAndRemovesIt() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		// Points are saved before the cancel so they can be compared afterwards to show the points
		// came back.
		int points = application.getSignedInUser().getGppPoints();
		drawerItem(home, R.string.MyTrips);
		ReservationDetailsActivity details = tapRow(await(home, ReservationListActivity.class), 1);

		details.findViewById(R.id.cancelReservationButton).performClick();
		assertTrue(dialogMessage().startsWith("Do you want to cancel reservation 41920002"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		assertEquals(details.getString(R.string.ReservationCancellation), dialogMessage());
		assertTrue("points given back", application.getSignedInUser().getGppPoints() > points);
		// Two reservations were stored before the cancel. Removing the cancelled one leaves one.
		assertEquals("removed from the app's list", 1, application.getReservations().size());
		// Dismissing the success dialog with its neutral button closes the details screen.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(details.isFinishing());

		drawerItem(home, R.string.MyTrips);
		String text = visibleText(await(home, ReservationListActivity.class).getWindow().getDecorView());
		assertFalse(text, text.contains("41920002"));
	}

	@Test
	public void cancelRefusedAtTheSecondStepKeepsTheReservation() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		drawerItem(home, R.string.MyTrips);
		ReservationDetailsActivity details = tapRow(await(home, ReservationListActivity.class), 0);
		details.findViewById(R.id.cancelReservationButton).performClick();
		dialogMessage(); // the confirmation

		// The requests wait for the test, so that the session can end between the two steps.
		List<Runnable> requests = new CopyOnWriteArrayList<>();
		// Each async task is added to the list instead of running, so the test decides when each
		// request goes out.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Running the first request leads the app to queue the second. The wait makes sure the
		// second request is there before the session is ended.
		requests.get(0).run();
		waitUntil(() -> requests.size() == 2);
		// Ending the sessions between the two steps makes the second request fail, which the
		// message below reports.
		Server.expireSessions();
		requests.get(1).run();

		assertEquals("Please start the cancellation again.", dialogMessage());
		// Both reservations are still stored and the details screen stays open.
		assertEquals(2, application.getReservations().size());
		assertFalse(details.isFinishing());
	}

	@Test
	public void lookupOpensDetailsForOneMatchAndTheListForSeveral() {
		ReservationLookupActivity lookup = openLookup(startApp());

		lookUp(lookup, "Erik", "Nilsson", "41920020");
		// A single match goes straight to the details screen, with no list in between.
		ReservationDetailsActivity details = await(lookup, ReservationDetailsActivity.class);
		assertTrue(visibleText(details.getWindow().getDecorView()).contains("41920020"));
		assertEquals("opened as upcoming", View.VISIBLE, details.findViewById(R.id.cancelReservationButton).getVisibility());

		lookUp(lookup, "James", "Miller", "IT7700100");
		// This number matches several reservations, so a list opens instead of details.
		ReservationListActivity list = await(lookup, ReservationListActivity.class);
		String text = visibleText(list.getWindow().getDecorView());
		assertTrue(text, text.contains("41920010") && text.contains("41920011"));
	}

	@Test
	public void lookupWithoutMatchShowsTheServersMessage() {
		ReservationLookupActivity lookup = openLookup(startApp());
		lookUp(lookup, "Erik", "Nilsson", "41920001");
		assertEquals("We could not find a reservation with this confirmation number and name. Please check them and try again.", dialogMessage());
		// Continue is enabled again after the failed look-up, so the form can be sent once more.
		assertTrue(lookup.findViewById(R.id.continueButton).isEnabled());
	}

	@Test
	public void lookupFormNeedsBothNamesAndALongerConfirmationNumber() {
		HomeActivity home = startApp();
		ReservationLookupActivity lookup = openLookup(home);
		lookUp(lookup, "Erik", "", "41920020");
		assertEquals(lookup.getString(R.string.FirstAndLastNameRequired), dialogMessage());

		// A new screen: Robolectric prepares a managed dialog only when it first creates it.
		lookup = openLookup(home);
		// Three digits is too short for a confirmation number, so the form refuses it before
		// sending.
		lookUp(lookup, "Erik", "Nilsson", "419");
		assertEquals(lookup.getString(R.string.MissingConfirmationMessage), dialogMessage());
		assertTrue("nothing sent", lookup.findViewById(R.id.continueButton).isEnabled());
	}

	@Test
	public void signingInFromTheLookupShowsMyTrips() {
		HomeActivity home = startApp();
		ReservationLookupActivity lookup = openLookup(home);
		lookup.findViewById(R.id.signinButton).performClick();
		LogInActivity login = next(lookup, LogInActivity.class);
		((EditText) login.findViewById(R.id.usernameInput)).setText("anna.berg@example.com");
		((EditText) login.findViewById(R.id.passwordInput)).setText("Galbenia1");
		login.findViewById(R.id.submitButton).performClick();

		// Each finished screen's result is handed back by hand, first from login to look-up and
		// then from look-up to home. Home then opens My Trips.
		returnResult(login, lookup);
		returnResult(lookup, home);
		ReservationListActivity trips = await(home, ReservationListActivity.class);
		String text = visibleText(trips.getWindow().getDecorView());
		assertTrue(text, text.contains(trips.getString(R.string.AccountReservationsUpcomingTitle)));
		assertTrue(text, text.contains("41920001"));
	}

	@Test
	public void myReservationsButtonsOpenTripsStaysAndLookup() {
		signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		// The hub is built directly rather than reached through the drawer.
		MyReservationsActivity hub = Robolectric.buildActivity(MyReservationsActivity.class).setup().get();

		hub.findViewById(R.id.pendingButton).performClick();
		String text = visibleText(await(hub, ReservationListActivity.class).getWindow().getDecorView());
		assertTrue(text, text.contains("41920001") && !text.contains("41920003"));

		hub.findViewById(R.id.recentStaysButton).performClick();
		text = visibleText(await(hub, ReservationListActivity.class).getWindow().getDecorView());
		assertTrue(text, text.contains("41920003") && !text.contains("41920001"));

		hub.findViewById(R.id.lookupButton).performClick();
		next(hub, ReservationLookupActivity.class);
	}

	// ----- helpers

	/** Waits until the screen has started another (e.g. on a server reply), and starts it. */
	private static <T extends Activity> T await(Activity from, Class<T> expected) {
		awaitScreen(from);
		return next(from, expected);
	}

	/** Taps a row of a reservation list and returns the details screen it opens. */
	private static ReservationDetailsActivity tapRow(ReservationListActivity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// performItemClick needs the row's view, its position and its id. getChildAt returns only
		// rows already laid out, so the position must be on screen.
		listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
		return await(list, ReservationDetailsActivity.class);
	}

	/** The hotel summary the details view puts at its top. */
	private static View findHotelCard(ReservationDetailsActivity details) {
		// The hotel summary is expected as the first child of the detail view. The assertion fails
		// the test if something else is there.
		View card = ((ViewGroup) details.findViewById(R.id.detailView)).getChildAt(0);
		assertTrue(card instanceof HotelSummaryView);
		return card;
	}

	/** Waits for a message dialog (not the loading one) and returns its text. */
	private static String dialogMessage() {
		waitUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it has to be excluded explicitly to reach the
			// message dialog.
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void clickDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The condition already holds, so this call ends at waitUntil's first check.
		waitUntil(() -> true);
	}

	/** Opens the look-up from the signed-out drawer's My Trips. */
	private static ReservationLookupActivity openLookup(HomeActivity home) {
		// Opening the side menu first makes the signed-out My Trips entry available to tap.
		home.findViewById(R.id.action_more).performClick();
		home.findViewById(R.id.sideMyTripsLayout).performClick();
		return next(home, ReservationLookupActivity.class);
	}

	private static void lookUp(ReservationLookupActivity lookup, String firstName, String lastName, String number) {
		((EditText) lookup.findViewById(R.id.firstNameInput)).setText(firstName);
		((EditText) lookup.findViewById(R.id.lastNameInput)).setText(lastName);
		((EditText) lookup.findViewById(R.id.confirmationInput)).setText(number);
		lookup.findViewById(R.id.continueButton).performClick();
	}

	/** Hands the result of a finishing activity to the one that started it, as the system would. */
	private static void returnResult(Activity finished, Activity caller) {
		// The result is read only once the screen is finishing, after it has set its result.
		waitUntil(finished::isFinishing);
		// receiveResult delivers the finished screen's result code and data to the caller, matched
		// by the intent the screen was started with.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
