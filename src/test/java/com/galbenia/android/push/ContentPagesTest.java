/*
 * Opens the information and terms pages and checks the text each shows. Privacy and terms are
 * loaded as HTML data into a WebView inside the information screen, and back returns to its list
 * rather than closing the activity. Seven quick taps on the version line copy a push status to the
 * clipboard, "Not registered" before the push opt-in and the Urban Airship channel id after it.
 * loadedPage waits until a WebView exists and holds loaded data before reading it.
 */
package com.galbenia.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.InformationActivity;
import com.galbenia.android.R;
import com.galbenia.android.WebViewActivity;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.account.JoinActivity;
import com.urbanairship.UAirship;

import org.junit.Test;

/** The app information pages and the other content pages the server sends. */
public class ContentPagesTest extends AppTestCase {

	@Test
	public void privacyPageShowsTheServersTextAndBackReturnsToTheList() {
		InformationActivity info = openInformation();

		info.findViewById(R.id.privacyPolicyLayout).performClick();

		// The page is the server's HTML loaded as data, read through loadedPage.
		assertTrue(loadedPage(info).contains("<p>We keep the personal data you give us (name, address, e-mail, stays)"));
		// Back from a page returns to the information list; the activity keeps running and the
		// privacy row is present again.
		info.onBackPressed();
		assertFalse(info.isFinishing());
		assertNotNull(info.findViewById(R.id.privacyPolicyLayout));
	}

	@Test
	public void termsPageGetsItsAnchorAsAnElementTheScriptJumpsTo() {
		InformationActivity info = openInformation();

		info.findViewById(R.id.termsOfUseLayout).performClick();

		String page = loadedPage(info);
		// The anchor becomes a div with id TC, and the script sets the location to the address
		// without its fragment plus #TC.
		assertTrue(page, page.contains("<div id=\"TC\">") && page.contains("location.href=orig.split(\"#\")[0]+\"#TC\";"));
	}

	@Test
	public void versionLineAndSevenQuickTapsCopyThePushChannel() {
		InformationActivity info = openInformation();
		View version = info.findViewById(R.id.versionInfoButton);
		// Version text: the app name, " 1.0 | Android ", then the device's release.
		assertEquals(info.getString(R.string.app_name) + " 1.0 | Android " + Build.VERSION.RELEASE + "\n", visibleText(version));

		// Before the push prompt is answered there is no channel, so the taps copy "Not
		// registered".
		assertEquals("Not registered", copiedAfterSevenTaps(version));
		// Accepting the push prompt registers the device, which gives the channel id copied next.
		PushOptInTest.answerPushPrompt(info, DialogInterface.BUTTON_POSITIVE);
		assertEquals("UA Device Channel ID: " + UAirship.shared().getPushManager().getChannelId(), copiedAfterSevenTaps(version));
	}

	@Test
	public void joinTermsLinkShowsTheServersTerms() {
		HomeActivity home = startApp();
		home.findViewById(R.id.joinButton).performClick();
		JoinActivity join = next(home, JoinActivity.class);

		join.findViewById(R.id.termsAndConditionsTextView).performClick();
		WebViewActivity terms = next(join, WebViewActivity.class);

		assertTrue(loadedPage(terms).contains("<p>Points are earned on eligible room rates and expire after 24 months without activity."));
	}

	private static String copiedAfterSevenTaps(View version) {
		// Seven taps in a row, with no time passing in between, count as quick taps.
		for (int i = 0; i < 7; i++) {
			version.performClick();
		}
		ClipboardManager clipboard = (ClipboardManager) version.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the text of the first item in the primary clip.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The info icon in the drawer of the first screen. */
	private InformationActivity openInformation() {
		HomeActivity home = startApp();
		home.findViewById(R.id.action_more).performClick();
		// The info icon is reachable once the drawer has been opened.
		home.findViewById(R.id.infoIcon).performClick();
		return next(home, InformationActivity.class);
	}

	private static String loadedPage(CarlsonActivity activity) {
		// The WebView may not exist yet and the page loads later, so both are waited for.
		waitUntil(() -> activity.findViewById(R.id.webView) != null
				&& shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData() != null);
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().data;
	}
}
