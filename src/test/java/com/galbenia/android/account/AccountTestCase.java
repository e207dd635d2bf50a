package com.galbenia.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;

/**
 * Signs in through Home's own form and reaches the account screens through the drawer, as a member
 * does.
 */
public abstract class AccountTestCase extends AppTestCase {

	/** Opens the drawer with the action bar's More and taps the entry with the given label. */
	protected static void drawerItem(Activity activity, int label) {
		activity.findViewById(R.id.action_more).performClick();
		ListView menu = (ListView) activity.findViewById(R.id.menu_list);
		String text = activity.getString(label);
		for (int i = 0; i < menu.getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (visibleText(row).contains(text)) {
				menu.performItemClick(row, i, menu.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no drawer item " + text + " in " + visibleText(menu));
	}

	/** Waits until the activity has started another screen, e.g. once a server reply has come. */
	protected static void awaitScreen(Activity from) {
		waitUntil(() -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				shadowOf(from).getNextStartedActivity(); // the system's permission request
				return false;
			}
			return intent != null;
		});
	}

	/** The intent of the next screen the activity started, past the system's permission request. */
	protected static Intent startedIntent(Activity from) {
		awaitScreen(from);
		return shadowOf(from).getNextStartedActivity();
	}
}
