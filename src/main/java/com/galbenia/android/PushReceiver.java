/*
 * Handles Urban Airship push events: each event is logged, a received push refreshes the message
 * counter of the foreground activity, and tapping a notification opens RichPushActivity. When the
 * push carries a rich message id, the opening intent also asks RichPushActivity to switch to the
 * inbox and show that message, which it does in its onResume. Without an id, the activity opens
 * with no extras.
 */
package com.galbenia.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galbenia.android.util.ADMSTracker;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.Logger;
import com.urbanairship.push.PushMessage;

public class PushReceiver extends AirshipReceiver {

    private static final String TAG = "PushReceiver";

    @Override
    protected void onChannelCreated(Context context, String channelId) {
        Log.i(TAG, "Channel registration updated. Channel Id: " + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        Log.i(TAG, "Received push notification alert: " + message.getAlert());

        // The counter refresh is only tried when the application reports a current activity that
        // is a CarlsonActivity; otherwise the push is only logged.
        CarlsonApplication application = (CarlsonApplication)context.getApplicationContext();
        if (application != null && application.getCurrentActivity() != null &&
                application.getCurrentActivity() instanceof CarlsonActivity) {
            ((CarlsonActivity)application.getCurrentActivity()).refreshMessageCounter();
        }
    }

    @Override
    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
        Log.i(TAG, "Received push notification alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        Log.i(TAG, "User clicked notification. Alert: " + notificationInfo.getMessage().getAlert());

        // Tracking
        ADMSTracker.trackLaunchedFromNotification();

        // Open the rich push activity, pointing it at the inbox.
        Intent intent = new Intent(context, RichPushActivity.class);
        // The id of the inbox message the push announces; null for a push without one.
        String messageId = notificationInfo.getMessage().getRichPushMessageId();
        // An empty id counts as missing, so the two extras are set together or not at all; e.g. id
        // "abc" yields EXTRA_MESSAGE_ID "abc" plus EXTRA_NAVIGATE_ITEM set to INBOX_ITEM.
        if (messageId != null && !messageId.isEmpty())
        {
            Logger.debug("Notified of notification opened with ID " + messageId);
            intent.putExtra(RichPushActivity.EXTRA_MESSAGE_ID, messageId);
            intent.putExtra(RichPushActivity.EXTRA_NAVIGATE_ITEM, RichPushActivity.INBOX_ITEM);
        }
        // NEW_TASK is required because the start comes from a receiver context rather than an
        // activity; SINGLE_TOP lets a RichPushActivity already on top take the intent through
        // onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        Log.i(TAG, "User clicked notification action button. Alert: " + notificationInfo.getMessage().getAlert());

        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
        Log.i(TAG, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }
    
}
