/*
 * Exercises the join screen, which is opened from the signed-out home screen once the country
 * codes and airline list have loaded. A shared helper fills every profile field the same way. The
 * tests then vary the country, state and checkboxes to reach three outcomes: a join that signs in
 * and lands on home, a local refusal when the terms are not accepted, and a server error listed in
 * a web view with its field highlighted. Spinner entries are found by label, using the value of a
 * name-value pair where the adapter holds pairs.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.R;
import com.galbenia.android.WebViewActivity;
import com.galbenia.android.util.StateAndCountryLookup;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class JoinTest extends AppTestCase {

	@Test
	public void joinWithProfileFormSignsInAndGoesHome() {
		JoinActivity join = openFromHome();
		Spinner country = (Spinner) join.findViewById(R.id.countrySpinner);
		// A position above 0 means the entry is present past the first slot. -1 means the label is
		// absent.
		assertTrue(position(country, "Mexico") > 0);
		assertEquals(-1, position(country, "Cuba"));
		assertTrue(position((Spinner) join.findViewById(R.id.airlineSpinner), "Finnair") > 0);

		join.findViewById(R.id.termsAndConditionsTextView).performClick();
		WebViewActivity terms = next(join, WebViewActivity.class);
		// The terms page loads asynchronously, so the test waits for the web view's load data
		// before reading it.
		waitUntil(() -> shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadData() != null);
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadData().data.contains("Programme terms and conditions"));

		fillProfile(join, "marta.join@example.com");
		// Picking a state is expected to move the country spinner to that state's country, as the
		// next line checks.
		select(join, R.id.stateSpinner, "Jalisco");
		assertEquals("Mexico", country.getSelectedItem());
		((CheckBox) join.findViewById(R.id.termsAndConditonsCheckBox)).setChecked(true);
		((CheckBox) join.findViewById(R.id.privacyCheckBox)).setChecked(true);
		join.findViewById(R.id.continueButton).performClick();

		// The login after the account is made goes Home from the service's thread.
		waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null
				&& shadowOf(join).peekNextStartedActivity().getComponent() != null);
		assertTrue(join.isFinishing());
		assertTrue(application.isLoggedIn());
		// The stored state is the country code and region code joined by a space.
		assertEquals("MX JAL", application.getSignedInUser().getState());
		HomeActivity home = next(join, HomeActivity.class);
		// Home greets the new member by first name in upper case.
		assertTrue(visibleText(home.findViewById(R.id.content_frame)).contains("Welcome MARTA!"));
	}

	@Test
	public void termsNotAcceptedShowsErrorAndSendsNothing() {
		JoinActivity join = openFromHome();
		fillProfile(join, "marta.join@example.com");
		((CheckBox) join.findViewById(R.id.privacyCheckBox)).setChecked(true);
		long lastPost = CarlsonApplication.lastNetworkInteraction;

		join.findViewById(R.id.continueButton).performClick();
		// Waiting for the button to be enabled again lets the click's handling finish before the
		// error view and the timestamp are read.
		waitUntil(() -> join.findViewById(R.id.continueButton).isEnabled());

		assertEquals(View.VISIBLE, join.findViewById(R.id.acceptanceErrorView).getVisibility());
		// An unchanged timestamp shows the refused form sent nothing.
		assertEquals(lastPost, CarlsonApplication.lastNetworkInteraction);
	}

	@Test
	public void serverFieldErrorIsListedAndItsFieldMarked() {
		JoinActivity join = openFromHome();
		fillProfile(join, "anna.berg@example.com");
		// The e-mail used here already belongs to an account on the server, which is what produces
		// the field error below.
		select(join, R.id.countrySpinner, "Sweden");
		((CheckBox) join.findViewById(R.id.termsAndConditonsCheckBox)).setChecked(true);
		((CheckBox) join.findViewById(R.id.privacyCheckBox)).setChecked(true);

		join.findViewById(R.id.continueButton).performClick();
		waitUntil(() -> join.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);

		String errors = shadowOf((WebView) join.findViewById(R.id.errorWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(errors, errors.contains("<li>An account with this e-mail address already exists.</li>"));
		// The failing e-mail field gets the red-bordered background, while an untouched field
		// keeps the plain border, so only the field named by the server is marked.
		assertEquals(R.drawable.gray_bordered_red, shadowOf(join.findViewById(R.id.emailInput).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.gray_bordered, shadowOf(join.findViewById(R.id.phoneInput).getBackground()).getCreatedFromResId());
		assertFalse(application.isLoggedIn());
	}

	private JoinActivity openFromHome() {
		HomeActivity home = startApp();
		// Waiting for both lists before opening the screen lets the country and airline spinners
		// be searched by label.
		waitUntil(() -> StateAndCountryLookup.getCountryCodes().length > 0 && !application.airlineList.isEmpty());
		home.findViewById(R.id.joinButton).performClick();
		return next(home, JoinActivity.class);
	}

	private static void fillProfile(JoinActivity join, String email) {
		type(join, R.id.firstNameInput, "Marta");
		type(join, R.id.lastNameInput, "Ruiz");
		type(join, R.id.address1Input, "Avenida Chapultepec 15");
		type(join, R.id.cityInput, "Guadalajara");
		type(join, R.id.zipcodeInput, "44100");
		type(join, R.id.areaCodeInput, "33");
		type(join, R.id.phoneInput, "5550142");
		type(join, R.id.emailInput, email);
		type(join, R.id.passwordInput, "Tapatia2025");
		type(join, R.id.confirmPasswordInput, "Tapatia2025");
		select(join, R.id.languageSpinner, "Español");
	}

	private static void type(JoinActivity join, int id, String text) {
		((EditText) join.findViewById(id)).setText(text);
	}

	/** Picks the entry with this label, as a tap in the spinner's list would. */
	private static void select(JoinActivity join, int id, String label) {
		Spinner spinner = (Spinner) join.findViewById(id);
		spinner.setSelection(position(spinner, label));
		waitUntil(() -> true);
	}

	private static int position(Spinner spinner, String label) {
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Adapters may hold plain strings or name-value pairs. For a pair only its value is
			// compared with the label, so one lookup serves both kinds of spinner.
			if (label.equals(item instanceof NameValuePair ? ((NameValuePair) item).getValue() : item)) {
				return i;
			}
		}
		// -1 signals that no entry carries this label.
		return -1;
	}
}
