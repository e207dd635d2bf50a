/*
 * Hosts a navigation drawer and routes rather than showing content: it launches HomeActivity or
 * InboxActivity for a drawer position and MessageActivity for a rich push message. onCreate
 * restores the last position, or home. onResume then consumes the navigation and message-id extras
 * of the current intent, removing each so a later resume does not repeat it. onNewIntent swaps in
 * the newest intent so a reused instance acts on fresh extras.
 */
package com.galbenia.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;

import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.inbox.AbstractInboxFragment;
import com.galbenia.android.inbox.InboxActivity;
import com.galbenia.android.inbox.MessageActivity;
import com.urbanairship.google.PlayServicesUtils;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.util.UAStringUtil;

public class RichPushActivity extends CarlsonActivity implements AbstractInboxFragment.Listener {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String TAG = "RichPushActivity";

    public static final String EXTRA_MESSAGE_ID = "com.galbenia.android.EXTRA_MESSAGE_ID";
    public static final String EXTRA_NAVIGATE_ITEM = "com.galbenia.android.EXTRA_NAVIGATE_ITEM";

    public static final int HOME_ITEM = 0;
    public static final int INBOX_ITEM = 1;

    /**
     * Last position navigated to without error; saved in onSaveInstanceState and replayed by
     * onCreate after recreation.
     */
    private int currentPosition = HOME_ITEM;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set up the drawer.
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.setDrawerListener(drawerToggle);

        if (savedInstanceState != null) {
            navigate(savedInstanceState.getInt(STATE_SELECTED_POSITION));
        } else {
            navigate(HOME_ITEM);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing here, after onPostCreate, lets the toggle reflect the drawer state restored with
        // the instance state.
        drawerToggle.syncState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without this, getIntent in onResume would keep returning the intent that first created
        // the activity and miss the new extras.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PlayServicesUtils.isGooglePlayStoreAvailable(this)) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check for intent data fields.
        int navigationItem = getIntent().getIntExtra(EXTRA_NAVIGATE_ITEM, -1);
        if (navigationItem != -1) {
            // Removed before navigating so that coming back to this activity does not launch the
            // same screen again.
            getIntent().removeExtra(EXTRA_NAVIGATE_ITEM);
            navigate(navigationItem);
        }

        // Runs after the navigation above, so for a notification with id "abc" the inbox is
        // started first and MessageActivity for "abc" lands on top of it.
        String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        if (!UAStringUtil.isEmpty(messageId)) {
            getIntent().removeExtra(EXTRA_MESSAGE_ID);
            showRichPushMessage(messageId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onMessageOpen(RichPushMessage message) {
        // Called from the inbox fragment; after opening the message it refreshes the counter, the
        // same call PushReceiver makes on a new push.
        showRichPushMessage(message.getMessageId());

        refreshMessageCounter();
    }

    /**
     * SINGLE_TOP avoids stacking a second copy when the target is already on top, and NO_ANIMATION
     * suppresses the transition. An unknown position is logged and returns before currentPosition
     * changes, so the saved position is always HOME_ITEM or INBOX_ITEM.
     */
    private void navigate(int position) {
        switch (position) {
            case HOME_ITEM:
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homeIntent);
                break;
            case INBOX_ITEM:
                Intent inboxIntent = new Intent(this, InboxActivity.class);
                inboxIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inboxIntent);
                break;
            default:
                Log.e(TAG, "Invalid navigation drawer position");
                return;
        }
        currentPosition = position;
    }

    private void showRichPushMessage(String messageId) {
        Intent intent = new Intent(this, MessageActivity.class);
        // MessageActivity receives the id under its own key string, not EXTRA_MESSAGE_ID.
        intent.putExtra("com.galbenia.android.EXTRA_MESSAGE_ID_KEY", messageId);
        startActivity(intent);
    }
}
