/*
 * Launches the app through the splash and checks that Home comes up signed out with its sign-in
 * button, and that the start-up load fills the country codes from the replacement server,
 * including "US".
 */
package com.galbenia.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.util.StateAndCountryLookup;

import org.junit.Test;

public class StartupTest extends AppTestCase {

	@Test
	public void splashPassesToSignedOutHomeAndBootstrapLoadsCountries() {
		HomeActivity home = startApp();

		assertFalse(application.isLoggedIn());
		assertNotNull(home.findViewById(R.id.signInButton));
		// The country list can arrive after Home is shown, so the test waits for a non-empty array
		// before checking its contents.
		waitUntil(() -> StateAndCountryLookup.getCountryCodes() != null && StateAndCountryLookup.getCountryCodes().length > 0);
		assertTrue(java.util.Arrays.asList(StateAndCountryLookup.getCountryCodes()).contains("US"));
	}
}
