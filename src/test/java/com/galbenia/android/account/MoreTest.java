/*
 * Signs a member in, builds the more screen directly and taps sign-out. It then checks the member
 * is signed out and the home screen started next offers sign-in again.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreTest extends AccountTestCase {

	@Test
	public void signOutUnsetsTheMemberAndReturnsHome() {
		signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.SignOutLayout).performClick();
		waitUntil(() -> more.isFinishing());

		assertFalse(application.isLoggedIn());
		HomeActivity home = next(more, HomeActivity.class);
		assertNotNull(home.findViewById(R.id.signInButton));
	}
}
