package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.R;
import com.galbenia.android.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Server;

public class PersonalInformationTest extends AccountTestCase {

	@Test
	public void changedCityShowsAfterReopening() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		PersonalInformationEditActivity edit = open(home);
		assertEquals("Minneapolis", text(edit, R.id.cityInput));

		((EditText) edit.findViewById(R.id.cityInput)).setText("St Paul");
		submit(edit);
		edit.finish();

		edit = open(home);
		assertEquals("St Paul", text(edit, R.id.cityInput));
		assertEquals("Minnesota", ((Spinner) edit.findViewById(R.id.stateSpinner)).getSelectedItem());
	}

	/** A refused change is listed above the form and leaves the signed-in user as it was. */
	@Test
	public void serverFieldErrorIsShownAndSignedInUserKept() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		PersonalInformationEditActivity edit = open(home);

		((EditText) edit.findViewById(R.id.firstNameInput)).setText("");
		edit.findViewById(R.id.continueButton).performClick();
		waitUntil(() -> edit.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);

		String shown = shadowOf((WebView) edit.findViewById(R.id.errorWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("Please enter your first name."));
		assertEquals("James", application.getSignedInUser().getFirstName());
	}

	/**
	 * A state the member picks moves the country, also on a form filled again by a save; a saved
	 * Mexican state is sent back as it is.
	 */
	@Test
	public void mexicanStateKeptWhenProfileSavedUnchanged() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		PersonalInformationEditActivity edit = open(home);
		submit(edit);
		pick(edit, R.id.stateSpinner, "Jalisco");
		assertEquals("Mexico", ((Spinner) edit.findViewById(R.id.countrySpinner)).getSelectedItem());
		submit(edit);
		assertEquals("MX", application.getSignedInUser().getCountry());
		assertEquals("MX JAL", application.getSignedInUser().getState());
		edit.finish();

		PersonalInformationEditActivity again = open(home);
		assertEquals("Jalisco", ((Spinner) again.findViewById(R.id.stateSpinner)).getSelectedItem());
		submit(again);
		assertEquals("MX JAL", application.getSignedInUser().getState());
	}

	/** On a form filled again by a save, a country without regions chosen by the member clears the state. */
	@Test
	public void countryChosenAfterSaveClearsState() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		PersonalInformationEditActivity edit = open(home);
		submit(edit);
		pick(edit, R.id.countrySpinner, "Sweden");
		submit(edit);
		assertEquals("SE", application.getSignedInUser().getCountry());
		assertEquals("", application.getSignedInUser().getState());
	}

	/** Done on the soft keyboard, which sends no key event, leaves the address and phone fields as they are. */
	@Test
	public void keyboardDoneInAddressAndPhoneFieldsKeepsForm() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		PersonalInformationEditActivity edit = open(home);

		for (int id : new int[] {R.id.cityInput, R.id.zipcodeInput, R.id.phoneInput}) {
			((EditText) edit.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		assertEquals("Minneapolis", text(edit, R.id.cityInput));
	}

	/** After an automatic re-login the password is asked again, and the form opens after it. */
	@Test
	public void passwordCheckedAgainAfterAutomaticSignIn() {
		HomeActivity home = signIn(startApp(), "james.miller@example.com", "Travel2024");
		Server.expireSessions();
		CarlsonApplication.lastNetworkInteraction = 0;
		home.onUserInteraction();
		waitUntil(() -> !application.isManuallyLoggedIn() && application.isLoggedIn() && !application.isLoading());

		drawerItem(home, R.string.personal_information);
		Activity opened = Robolectric.buildActivity(PersonalInformationEditActivity.class, startedIntent(home)).create().get();
		assertTrue(opened.isFinishing());
		ConfirmLogInActivity confirm = next(opened, ConfirmLogInActivity.class);
		assertTrue(visibleText(confirm.getWindow().getDecorView()).contains(confirm.getString(R.string.ConfirmProfileUpdate)));
		assertEquals("james.miller@example.com", text(confirm, R.id.usernameInput));

		((EditText) confirm.findViewById(R.id.passwordInput)).setText("Travel2024");
		confirm.findViewById(R.id.submitButton).performClick();
		waitUntil(() -> confirm.isFinishing());
		assertTrue(application.isManuallyLoggedIn());
		PersonalInformationEditActivity edit = next(confirm, PersonalInformationEditActivity.class);
		assertEquals("Minneapolis", text(edit, R.id.cityInput));
	}

	private static PersonalInformationEditActivity open(HomeActivity home) {
		drawerItem(home, R.string.personal_information);
		PersonalInformationEditActivity edit = next(home, PersonalInformationEditActivity.class);
		waitUntil(() -> true);
		return edit;
	}

	/** Submits the form and waits until the user the server returns is stored and shown. */
	private void submit(PersonalInformationEditActivity edit) {
		User before = application.getSignedInUser();
		edit.findViewById(R.id.continueButton).performClick();
		waitUntil(() -> application.getSignedInUser() != before && edit.findViewById(R.id.continueButton).isEnabled());
		waitUntil(() -> true);
	}

	/** Picks the entry with this label, as a tap in the spinner's list would. */
	private static void pick(Activity activity, int id, String label) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		waitUntil(() -> true);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
