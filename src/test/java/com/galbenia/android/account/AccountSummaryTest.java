/*
 * Checks that the account summary web screen shows the signed-in member's own page. It is reached
 * two ways: from Home's tier badge after signing in, or from the drawer entry while signed out,
 * where it first sends the user to log in and reopens afterwards. assertShowsSummaryOf fetches the
 * URL the WebView loaded, sending the WebView's cookies, and looks for the member's number in the
 * page.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.galbenia.android.GenericWebViewActivity;
import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AccountSummaryTest extends AccountTestCase {

	@Test
	public void tierBadgeOpensSummaryWithTheSessionCookies() throws Exception {
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		home.findViewById(R.id.tierButtonViewGroup).performClick();
		assertShowsSummaryOf("600100200300", next(home, GenericWebViewActivity.class));
	}

	@Test
	public void signedOutItAsksForLoginFirstAndThenShowsTheSummary() throws Exception {
		HomeActivity home = startApp();
		home.accountSummaryClicked(); // the drawer entry's own intent
		// It finishes in onCreate, so it goes no further through its lifecycle.
		GenericWebViewActivity first = Robolectric.buildActivity(GenericWebViewActivity.class, startedIntent(home)).create().get();
		assertTrue(first.isFinishing());
		// Signed out, the web screen hands off to LogInActivity and names itself as
		// recallActivity, which is how the login screen knows which screen to start after a
		// successful sign-in.
		LogInActivity login = next(first, LogInActivity.class);
		assertEquals(GenericWebViewActivity.class.getName(), login.getIntent().getStringExtra("recallActivity"));

		((EditText) login.findViewById(R.id.usernameInput)).setText("james.miller@example.com");
		((EditText) login.findViewById(R.id.passwordInput)).setText("Travel2024");
		login.findViewById(R.id.submitButton).performClick();
		// Login finishes only once the server accepts the credentials. Its next screen must then
		// be the summary for this second member, not the first one's.
		waitUntil(() -> login.isFinishing());
		assertShowsSummaryOf("600100200301", next(login, GenericWebViewActivity.class));
	}

	/** The WebView loads the summary, and with the cookies copied into it the page is the member's. */
	private void assertShowsSummaryOf(String gppNumber, GenericWebViewActivity summary) throws Exception {
		String url = shadowOf((WebView) summary.findViewById(R.id.webView)).getLastLoadedUrl();
		// The full site plus the fixed summary path. Both inMobileApp=true and forceRefresh=true
		// must be present for the URL to match.
		assertEquals(application.getFullSite() + "/mweb/myaccount/secure/mapp/accountSummary.do?inMobileApp=true&forceRefresh=true", url);
		// A plain connection carries only the cookie header set here, so the member's number
		// appears only if the session cookies reached CookieManager.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		try (InputStream in = connection.getInputStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<span id=\"gppNumber\">" + gppNumber + "</span>"));
		}
	}
}
