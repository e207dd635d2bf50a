/*
 * Drives the app under Robolectric from the home screen through the push opt-in, then sends fake
 * push broadcasts and follows the screens they lead to. Each test answers the opt-in prompt first
 * through PushOptInTest.answerPushPrompt, because what a received push shows depends on that
 * answer. broadcast sends the intent and drains the main looper, so the receivers and the screen
 * updates have run before any assertion. startedByReceivers reads the application's queue of
 * started activities and drops the entries that carry no component.
 */
package com.galbenia.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;
import com.galbenia.android.RichPushActivity;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.inbox.InboxActivity;
import com.galbenia.android.inbox.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A push received while the app runs, its inbox message, and the opened notification. */
public class PushMessageTest extends AppTestCase {

	@Test
	public void receivedPushRaisesTheBadgeAndItsMessageOpensFromTheInbox() {
		HomeActivity home = startApp();
		PushOptInTest.answerPushPrompt(home, DialogInterface.BUTTON_POSITIVE);

		// After a yes, this one push with message id m-100 is the only inbox message, so the
		// counter below must read "1".
		broadcast("com.urbanairship.push.RECEIVED", "m-100", "Double points this weekend", 7);

		assertEquals(View.VISIBLE, home.findViewById(R.id.action_message_container).getVisibility());
		assertEquals("1", ((TextView) home.findViewById(R.id.text_message_counter)).getText().toString());
		home.findViewById(R.id.action_messages).performClick();
		InboxActivity inbox = next(home, InboxActivity.class);
		ListView list = inbox.findViewById(android.R.id.list);
		View row = list.getChildAt(0);
		assertEquals("Double points this weekend\n", visibleText(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.inbox_unread_marker).getVisibility());
		// Clicking position 0, the row checked above, is what hands the inbox over to
		// MessageActivity.
		list.performItemClick(row, 0, 0);
		MessageActivity message = next(inbox, MessageActivity.class);
		assertEquals("Double points this weekend\n", visibleText(message.findViewById(R.id.inbox_message_text)));
	}

	@Test
	public void pushToAUserWhoDeclinedRaisesNoBadge() {
		HomeActivity home = startApp();
		PushOptInTest.answerPushPrompt(home, DialogInterface.BUTTON_NEGATIVE);

		broadcast("com.urbanairship.push.RECEIVED", "m-300", "Double points this weekend", 9);

		// A declined user keeps the container INVISIBLE, not GONE, so the check compares against
		// that exact value.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.action_message_container).getVisibility());
	}

	@Test
	public void openedNotificationShowsHomeThenTheInboxAndItsMessage() {
		HomeActivity home = startApp();
		PushOptInTest.answerPushPrompt(home, DialogInterface.BUTTON_POSITIVE);
		// The message is received first so that m-200 is already in the inbox when the OPENED
		// broadcast for the same id arrives.
		broadcast("com.urbanairship.push.RECEIVED", "m-200", "Your stay is confirmed", 8);

		broadcast("com.urbanairship.push.OPENED", "m-200", "Your stay is confirmed", 8);

		// The receivers must start exactly one screen, RichPushActivity; the next check requires
		// the queue to hold no further component intent.
		Intent opened = startedByReceivers();
		assertEquals(RichPushActivity.class.getName(), opened.getComponent().getClassName());
		assertNull("a second screen started", startedByReceivers());
		// The receiver's own intent is used to build the activity, so its extras decide which
		// screens RichPushActivity goes on to start.
		RichPushActivity richPush = Robolectric.buildActivity(RichPushActivity.class, opened).setup().get();
		// Started in the order Home, inbox, message: read back from the last.
		MessageActivity message = next(richPush, MessageActivity.class);
		assertEquals(InboxActivity.class.getName(), shadowOf(richPush).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), shadowOf(richPush).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Your stay is confirmed\n", visibleText(message.findViewById(R.id.inbox_message_text)));
		assertEquals(View.INVISIBLE, message.findViewById(R.id.action_message_container).getVisibility());
	}

	/** The next activity the receivers started, past the system's permission requests; null when none. */
	private Intent startedByReceivers() {
		Intent intent;
		// Pops entries until it finds one with a component or the queue is empty; for a queue of a
		// permission request followed by RichPushActivity, it returns the RichPushActivity intent.
		do {
			intent = shadowOf(application).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Sends a push broadcast the way the push service does: the manifest's action and the package category. */
	private void broadcast(String action, String messageId, String alert, int notificationId) {
		// The category is the app's package name, and the extra keys are the ones the push
		// receiver reads for the message id, alert and notification id.
		Intent push = new Intent(action).addCategory(application.getPackageName())
				.putExtra("com.urbanairship.push.MESSAGE_ID", messageId)
				.putExtra("com.urbanairship.push.ALERT", alert)
				.putExtra("com.urbanairship.push.NOTIFICATION_ID", notificationId);
		application.sendBroadcast(push);
		// Idling runs the work the broadcast posted, so the receivers have finished before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
