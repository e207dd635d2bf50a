/*
 * Checks what the answer to the push opt-in does to the push manager held by UAirship. Each test
 * presets tags or switches, starts the app, answers the prompt, then compares the manager's
 * switches and tag set. answerPushPrompt is shared with PushMessageTest: it requires the
 * activity's last permission request to be the location pair, denies it, and only then looks for
 * the push prompt dialog.
 */
package com.galbenia.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

/** The push opt-in asked on the first screen after the splash. */
public class PushOptInTest extends AppTestCase {

	@Test
	public void yesEnablesPushWithTheDeviceTagsAndKeepsOtherTags() {
		TimeZone zone = TimeZone.getDefault();
		// Forcing Asia/Tokyo makes the time zone tag come out as "JST"; the finally block puts the
		// old default back so later tests see the usual zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			PushManager pm = UAirship.shared().getPushManager();
			pm.setTags(new HashSet<>(Arrays.asList("hotelFan", "version_0.9")));
			HomeActivity home = startApp();

			answerPushPrompt(home, DialogInterface.BUTTON_POSITIVE);

			assertTrue(application.isOptedInToNotifications());
			assertTrue(pm.isPushEnabled() && pm.isUserNotificationsEnabled() && pm.isChannelTagRegistrationEnabled());
			// From the preset {hotelFan, version_0.9}, hotelFan is kept, version_0.9 gives way to
			// version_1.0, and the device tags are added.
			assertEquals(new HashSet<>(Arrays.asList("hotelFan", "Android", "JST", "country_US", "language_en", "version_1.0", "RichPromo")),
					pm.getTags());
			// Answered once: the next screen does not ask again.
			HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// The prompt only follows the location request, so a null request here shows the new
			// screen started neither step.
			assertNull(shadowOf(again).getLastRequestedPermission());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void noClearsTheTagsAndDisablesPush() {
		PushManager pm = UAirship.shared().getPushManager();
		// Tags and both switches start on, so the negative answer has something to clear and turn
		// off.
		pm.setTags(new HashSet<>(Arrays.asList("Android", "RichPromo", "country_US")));
		pm.setPushEnabled(true);
		pm.setUserNotificationsEnabled(true);
		HomeActivity home = startApp();

		answerPushPrompt(home, DialogInterface.BUTTON_NEGATIVE);

		assertFalse(application.isOptedInToNotifications());
		assertFalse(pm.isPushEnabled() || pm.isUserNotificationsEnabled());
		assertTrue(pm.getTags().isEmpty());
	}

	/** Answers the screen's location request as the system would (denied), then the push prompt that follows. */
	public static void answerPushPrompt(Activity home, int button) {
		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		// The request must list fine location before coarse; a different order or set fails here.
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
				Arrays.asList(request.requestedPermissions));
		// Both permissions are denied, one result for each requested permission, which is what
		// lets the push prompt appear next.
		home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// The dialog's message is compared to EnablePushPrompt so the click cannot land on some
		// other dialog.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.EnablePushPrompt), shadowOf(prompt).getMessage());
		prompt.getButton(button).performClick();
		// Idling lets the work posted by the button click finish before the caller reads the push
		// settings.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
