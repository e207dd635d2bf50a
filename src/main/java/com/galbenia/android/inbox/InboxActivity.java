package com.galbenia.android.inbox;

import android.content.Intent;
import android.os.Bundle;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.urbanairship.richpush.RichPushMessage;

/**
 * The push-message inbox, opened by the action bar's Messages button and by RichPushActivity.
 * Tapping a message opens it in MessageActivity.
 */
public class InboxActivity extends CarlsonActivity implements AbstractInboxFragment.Listener {

    /**
     * The inbox list shown by this screen.
     */
    public static class InboxFragment extends AbstractInboxFragment {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_activity);
        setTitle("Messages");

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.inbox_fragment_container, new InboxFragment())
                    .commit();
        }
    }

    @Override
    public void onMessageOpen(RichPushMessage message) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra(MessageActivity.EXTRA_MESSAGE_ID_KEY, message.getMessageId());
        startActivity(intent);
    }

    /**
     * A push received while this screen is showing also refreshes the list, not only the badge.
     */
    @Override
    public void refreshMessageCounter() {
        super.refreshMessageCounter();
        AbstractInboxFragment fragment = (AbstractInboxFragment) getSupportFragmentManager().findFragmentById(R.id.inbox_fragment_container);
        if (fragment != null && fragment.isResumed()) {
            fragment.refreshMessages();
        }
    }

    @Override
    protected int getActionBarButtonForPressedState() {
        return R.id.action_messages_container;
    }
}
