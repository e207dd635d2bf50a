package com.galbenia.android.inbox;

import android.os.Bundle;
import android.widget.TextView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

/**
 * Shows the inbox message named by EXTRA_MESSAGE_ID_KEY and marks it read.
 */
public class MessageActivity extends CarlsonActivity {

    /**
     * Set by RichPushActivity and InboxActivity; distinct from RichPushActivity.EXTRA_MESSAGE_ID.
     */
    public static final String EXTRA_MESSAGE_ID_KEY = "com.galbenia.android.EXTRA_MESSAGE_ID_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_message_activity);
        setTitle("Messages");

        TextView messageText = (TextView) findViewById(R.id.inbox_message_text);
        RichPushMessage message = UAirship.shared().getInbox().getMessage(getIntent().getStringExtra(EXTRA_MESSAGE_ID_KEY));
        if (message == null) {
            messageText.setText("This message is no longer available.");
            return;
        }

        messageText.setText(message.getTitle());
        // Marked read here, so the badge refreshed by onResume already leaves it out.
        message.markRead();
    }
}
