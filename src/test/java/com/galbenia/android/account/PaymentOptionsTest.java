/*
 * Saves a card on the payment options screen and checks it comes back masked. It also checks that
 * an invalid number shows the server's message. The screen is built through an activity controller
 * from the intent the drawer started, so the test can see the activity being replaced after a
 * save. enterCard fills the type, the number, an expiry of December next year and the remember
 * box.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.galbenia.android.R;

import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentOptionsTest extends AccountTestCase {

	/**
	 * This is derived from the current calendar year plus one, so the expiry chosen in enterCard
	 * is always in the future.
	 */
	private final String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

	@Test
	public void savedCardShowsMaskedAfterReopening() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		ActivityController<PaymentOptionsActivity> screen = open(home);
		PaymentOptionsActivity options = screen.get();
		// No card is stored yet, so the number field starts empty.
		assertEquals("", number(options));

		enterCard(options, "MasterCard", "5555 5555 5555 4444");
		options.findViewById(R.id.continueButton).performClick();
		// The screen opens again after the save and shows the card as stored.
		waitUntil(() -> screen.get() != options && "************4444".equals(number(screen.get())));
		screen.get().finish();

		PaymentOptionsActivity again = open(home).get();
		// Twelve asterisks replace the first twelve of the sixteen digits, leaving only the last
		// four readable.
		assertEquals("************4444", number(again));
		assertEquals("MasterCard", ((NameValuePair) ((Spinner) again.findViewById(R.id.cardTypeSpinner)).getSelectedItem()).getValue());
		assertEquals(nextYear, ((Spinner) again.findViewById(R.id.ccExpYearSpinner)).getSelectedItem());
	}

	@Test
	public void invalidCardNumberShowsServerMessage() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		PaymentOptionsActivity options = open(home).get();

		enterCard(options, "Visa", "4111 1111 1111 1112");
		options.findViewById(R.id.continueButton).performClick();
		// The loading dialog shows first, so the wait passes only once another dialog has become
		// the latest.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The card number is not valid.", shadowOf(shown).getMessage().toString());
	}

	/** Opens the screen from the drawer, as the system would, and waits for the saved card. */
	private static ActivityController<PaymentOptionsActivity> open(HomeActivity home) {
		drawerItem(home, R.string.AccountPaymentButton);
		// startedIntent supplies the intent the drawer tap started, so the screen is built with
		// the same extras the system would pass.
		ActivityController<PaymentOptionsActivity> screen = Robolectric.buildActivity(PaymentOptionsActivity.class, startedIntent(home)).setup();
		// Continue is enabled once the saved card has been loaded, so filling in starts only after
		// that.
		waitUntil(() -> screen.get().findViewById(R.id.continueButton).isEnabled());
		return screen;
	}

	/** Types a card to be saved, expiring in December next year. */
	private void enterCard(Activity options, String type, String number) {
		select(options, R.id.cardTypeSpinner, type);
		((EditText) options.findViewById(R.id.ccNumberInput)).setText(number);
		select(options, R.id.ccExpMonthSpinner, "12");
		select(options, R.id.ccExpYearSpinner, nextYear);
		options.findViewById(R.id.rememberCardCheckBox).performClick();
	}

	private static void select(Activity activity, int spinnerId, String label) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			Object item = spinner.getItemAtPosition(i);
			// A pair is matched by its value and any other item by itself, as in the other spinner
			// helpers.
			if (label.equals(item instanceof NameValuePair ? ((NameValuePair) item).getValue() : item)) {
				spinner.setSelection(i);
			}
		}
		waitUntil(() -> true);
	}

	private static String number(Activity activity) {
		return ((EditText) activity.findViewById(R.id.ccNumberInput)).getText().toString();
	}
}
