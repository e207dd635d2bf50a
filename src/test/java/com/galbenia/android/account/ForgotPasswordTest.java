/*
 * Drives the forgot-password screen through three outcomes: an empty id, an address the server
 * knows, and one it does not. The screen is always opened from the signed-out home screen with an
 * id already typed. Each test taps continue, waits for the alert dialog that follows, and reads
 * its title or message through the Robolectric shadow.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForgotPasswordTest extends AppTestCase {

	@Test
	public void emptyEmailShowsPromptAndSendsNothing() {
		ForgotPasswordActivity forgot = openFromHome("");
		// The application's last-network timestamp is saved before the tap. If it is unchanged
		// afterwards, no request went out.
		long lastPost = CarlsonApplication.lastNetworkInteraction;

		forgot.findViewById(R.id.continueButton).performClick();

		AlertDialog prompt = waitForDialog();
		assertEquals(forgot.getString(R.string.ForgotEmailField), shadowOf(prompt).getTitle().toString());
		assertEquals(lastPost, CarlsonApplication.lastNetworkInteraction);
	}

	@Test
	public void knownEmailIsConfirmedAndLeadsHome() {
		ForgotPasswordActivity forgot = openFromHome("anna.berg@example.com");
		// The id typed on the home screen arrives already filled in the email field.
		assertEquals("anna.berg@example.com", ((EditText) forgot.findViewById(R.id.emailInput)).getText().toString());

		forgot.findViewById(R.id.continueButton).performClick();

		AlertDialog thanks = waitForDialog();
		assertEquals(forgot.getString(R.string.ThankYou), shadowOf(thanks).getTitle().toString());
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the button tap before the next screen is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		next(forgot, HomeActivity.class);
	}

	@Test
	public void unknownEmailShowsServerMessageAndStays() {
		ForgotPasswordActivity forgot = openFromHome("nobody@example.com");

		forgot.findViewById(R.id.continueButton).performClick();

		AlertDialog error = waitForDialog();
		assertEquals("We could not find a member with the e-mail address nobody@example.com.",
				shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is not finishing, so dismissing the error leaves the member on the form to
		// try again.
		assertFalse(forgot.isFinishing());
	}

	/** Types the user id on the signed-out Home and taps "forgot password". */
	private ForgotPasswordActivity openFromHome(String userId) {
		HomeActivity home = startApp();
		((EditText) home.findViewById(R.id.usernameInput)).setText(userId);
		home.findViewById(R.id.forgotPasswordButton).performClick();
		return next(home, ForgotPasswordActivity.class);
	}

	private AlertDialog waitForDialog() {
		// The latest dialog can be null before any is built, and a built one may not be showing
		// yet, so both conditions are checked.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
