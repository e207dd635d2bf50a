/*
 * Tests sign-in, session lapse and sign-out by driving the app's screens under Robolectric against
 * the backend test server. Each test starts the app, signs in through the inherited signIn helper,
 * and then checks the application's login flags, its remember-me cookies and the views on screen.
 * A lapsed session is made by moving CarlsonApplication.lastNetworkInteraction back one full
 * timeout interval and then touching or resuming a screen. waitUntil then polls until the
 * asynchronous outcome shows.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.Constants;
import com.galbenia.android.GenericWebViewActivity;
import com.galbenia.android.R;
import com.galbenia.android.navigationMenu.NavigationMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Server;

public class SignInTest extends AppTestCase {

	@Test
	public void logInFromHomeShowsMemberAndSignedInMenus() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");

		String text = visibleText(home.findViewById(R.id.content_frame));
		// The content frame's visible text must carry the greeting, the points balance and the
		// tier as consecutive lines, in this order.
		assertTrue(text, text.contains("Welcome ANNA!\nYOU HAVE 48,250 POINTS\nGold"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.action_extras_container).getVisibility());
		assertEquals("ANNA BERG", ((TextView) home.findViewById(R.id.user_name_text)).getText().toString());
		// menuPosition returns -1 when no entry has this label, so any index of 0 or more proves
		// the sign-out entry is in the drawer.
		assertTrue(menuPosition(home, home.getString(R.string.SignOutButton)) >= 0);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndOffersForgotPassword() {
		// This password differs from the working one in a later test only by its lowercase first
		// letter, which is enough for the server to refuse it.
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "travel2024");

		assertFalse(application.isLoggedIn());
		// The failure dialog is looked up by its fragment tag; a null here would also fail the
		// instanceof check below.
		DialogFragment failure = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LoginFailureDialog");
		assertTrue(failure instanceof LoginFailureDialogFragment);
		AlertDialog dialog = (AlertDialog) failure.getDialog();
		assertEquals("The e-mail address or password you entered is incorrect. Please try again.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click only posts its work, so the main looper is idled before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ForgotPasswordActivity forgot = next(home, ForgotPasswordActivity.class);
		// The forgot-password screen is expected to arrive with the e-mail address already filled
		// in from the failed attempt.
		assertEquals("james.miller@example.com", ((EditText) forgot.findViewById(R.id.emailInput)).getText().toString());
	}

	@Test
	public void wrongPasswordMessageStaysWhenTheScreenTurns() {
		startApp();
		// A controller is built here, instead of using startApp's activity, because only an
		// ActivityController can recreate() the screen, which destroys and rebuilds it as a
		// rotation would.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		signIn(screen.get(), "james.miller@example.com", "travel2024");

		screen.recreate();
		// After recreation the dialog has to come back from the fragment manager's saved state,
		// with the same server message.
		DialogFragment failure = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("LoginFailureDialog");
		assertEquals("The e-mail address or password you entered is incorrect. Please try again.",
				shadowOf((AlertDialog) failure.getDialog()).getMessage().toString());
	}

	@Test
	public void expiredSessionIsRenewedWithRememberMeCookies() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		assertTrue(application.hasRememberMeCookies());

		// The server drops its sessions, but the client still counts its own session as live until
		// the touch below finds it lapsed.
		Server.expireSessions();
		touchAfterSessionLapsed(home);
		// The renewed login is not a manual one, so this flag turning false marks the point where
		// the cookies have replaced the typed login.
		waitUntil(() -> !application.isManuallyLoggedIn());

		assertTrue(application.isLoggedIn());
		assertEquals("Anna", application.getSignedInUser().getFirstName());
	}

	@Test
	public void refusedRememberMeCookiesSignOutToHome() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");

		// The reloaded data no longer holds the token of this login.
		Server.reset();
		touchAfterSessionLapsed(home);
		// The sign-in button exists only on the signed-out home screen, so its appearance marks
		// the completed sign-out.
		waitUntil(() -> home.findViewById(R.id.signInButton) != null);

		assertFalse(application.isLoggedIn());
		assertFalse(application.hasRememberMeCookies());
	}

	@Test
	public void withoutStaySignedInTheSessionTimesOutToHome() {
		HomeActivity home = startApp();
		// This tap turns off stay-signed-in, so the login stores no remember-me cookies, as the
		// assertion below checks.
		home.findViewById(R.id.staySignedInButton).performClick();
		signIn(home, "anna.berg@example.com", "Galbenia1");
		assertFalse(application.hasRememberMeCookies());

		touchAfterSessionLapsed(home);
		waitUntil(() -> home.findViewById(R.id.signInButton) != null);

		assertFalse(application.isLoggedIn());
		assertNull(application.getSignedInUser());
	}

	@Test
	public void screenRequiringLoginReopensAfterLogIn() {
		HomeActivity home = startApp();
		home.findViewById(R.id.staySignedInButton).performClick();
		signIn(home, "james.miller@example.com", "Travel2024");
		home.findViewById(R.id.tierButtonViewGroup).performClick();
		Intent summary = shadowOf(home).getNextStartedActivity();
		assertEquals(GenericWebViewActivity.class.getName(), summary.getComponent().getClassName());
		ActivityController<GenericWebViewActivity> page = Robolectric.buildActivity(GenericWebViewActivity.class, summary).setup();

		// Back to the page after the session lapsed: the session times out and the page asks for a login.
		page.pause().stop();
		// Subtracting one full interval makes the last interaction look at least a whole timeout
		// old; the resume that follows then finds the session over.
		CarlsonApplication.lastNetworkInteraction -= Constants.SESSION_TIMEOUT_INTERVAL;
		page.restart().start().resume();
		LogInActivity login = next(page.get(), LogInActivity.class);
		// The login screen must come up with the username of the lapsed session already filled in.
		assertEquals("james.miller@example.com", ((EditText) login.findViewById(R.id.usernameInput)).getText().toString());

		((EditText) login.findViewById(R.id.passwordInput)).setText("Travel2024");
		login.findViewById(R.id.submitButton).performClick();
		// The login screen finishes itself once the login succeeds, and only then does it start
		// the page that asked for it again.
		waitUntil(() -> login.isFinishing());
		assertTrue(application.isLoggedIn());
		next(login, GenericWebViewActivity.class);
	}

	@Test
	public void signOutFromDrawer() {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");

		home.findViewById(R.id.action_more).performClick();
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		int position = menuPosition(home, home.getString(R.string.SignOutButton));
		// The row view is built from the adapter rather than taken from the list's laid-out
		// children.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// Signing out finishes this home screen and starts a new, signed-out one.
		waitUntil(() -> home.isFinishing());

		assertFalse(application.isLoggedIn());
		assertFalse(application.hasRememberMeCookies());
		HomeActivity signedOut = next(home, HomeActivity.class);
		assertNotNull(signedOut.findViewById(R.id.signInButton));
	}

	/** A touch on the screen once the client counts the session as over. */
	private static void touchAfterSessionLapsed(HomeActivity home) {
		// The shift is exactly one timeout interval, so the session counts as over from the
		// client's point of view.
		CarlsonApplication.lastNetworkInteraction -= Constants.SESSION_TIMEOUT_INTERVAL;
		// The arguments are a down time and event time of 0, a press at x 10 and y 10, and no meta
		// state. The event is passed through the activity so that its touch handling runs.
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * Scans the drawer rows in order and returns the first index whose display name equals the
	 * label, or -1 if none does. Every adapter item must be a NavigationMenuItem, or the cast
	 * throws.
	 */
	private static int menuPosition(HomeActivity home, String label) {
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (label.equals(((NavigationMenuItem) menu.getAdapter().getItem(i)).getDisplayName())) {
				return i;
			}
		}
		return -1;
	}
}
