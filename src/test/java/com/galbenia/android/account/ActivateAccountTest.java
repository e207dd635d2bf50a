/*
 * Drives the account activation form opened from Home. A card member with a fresh number
 * activates, returns to Home with the e-mail filled in and signs in. An already activated number
 * gets the server's refusal, and the form stays open. openFromHome, fill and submit hold the
 * shared steps, and submit waits for the server's reply dialog.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivateAccountTest extends AppTestCase {

	@Test
	public void cardMemberActivatesAndSignsInFromHome() {
		ActivateAccountActivity activate = openFromHome();
		// Values follow the order of ids in fill: first name, last name, number, e-mail, password
		// and its confirmation.
		fill(activate, "Marta", "López", "600100200304", "marta.lopez@example.com", "Madrid2025", "Madrid2025");

		AlertDialog reply = submit(activate);
		assertEquals("Your account is now activated. Sign in with marta.lopez@example.com and your new password.",
				shadowOf(reply).getMessage().toString());
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog button's handler, which starts Home; next would
		// find no started activity before that.
		shadowOf(Looper.getMainLooper()).idle();
		HomeActivity home = next(activate, HomeActivity.class);
		EditText userId = (EditText) home.findViewById(R.id.usernameInput);
		assertEquals("marta.lopez@example.com", userId.getText().toString());

		((EditText) home.findViewById(R.id.passwordInput)).setText("Madrid2025");
		home.findViewById(R.id.signInButton).performClick();
		waitUntil(() -> application.isLoggedIn());
		// The signed-in user's number shows that the login used the account just activated.
		assertEquals("600100200304", application.getSignedInUser().getGppNumber());
	}

	@Test
	public void refusedActivationShowsServerMessageAndKeepsForm() {
		ActivateAccountActivity activate = openFromHome();
		fill(activate, "Anna", "Berg", "600100200300", "anna.new@example.com", "Galbenia2", "Galbenia2");

		AlertDialog reply = submit(activate);
		assertEquals("This account is already activated. Please sign in with your e-mail address.",
				shadowOf(reply).getMessage().toString());
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the refusal the activity does not finish, and continue is enabled again, so the
		// member can correct the form and resubmit.
		assertFalse(activate.isFinishing());
		assertTrue(activate.findViewById(R.id.continueButton).isEnabled());
	}

	private ActivateAccountActivity openFromHome() {
		HomeActivity home = startApp();
		home.findViewById(R.id.activateAccountButton).performClick();
		return next(home, ActivateAccountActivity.class);
	}

	/**
	 * Needs at least as many values as ids, six; a shorter call throws
	 * ArrayIndexOutOfBoundsException and extra values are ignored.
	 */
	private static void fill(ActivateAccountActivity activate, String... values) {
		int[] ids = {R.id.firstNameInput, R.id.lastNameInput, R.id.gppNumberInput, R.id.emailInput, R.id.passwordInput,
				R.id.confirmPasswordInput};
		for (int i = 0; i < ids.length; i++) {
			((EditText) activate.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static AlertDialog submit(ActivateAccountActivity activate) {
		activate.findViewById(R.id.continueButton).performClick();
		// A ProgressDialog is also an AlertDialog and is showing while the request runs, so it is
		// excluded. The wait ends only on the reply dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
