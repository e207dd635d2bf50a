/*
 * Stand-in for the Urban Airship SDK's push broadcast receiver (push service, com.urbanairship),
 * which no registry here serves. A plain stand-in with no server: onReceive turns the push
 * broadcasts below into the protected hooks a subclass overrides.
 *
 *   ACTION_PUSH_RECEIVED      extras PushMessage.EXTRA_ALERT, PushMessage.EXTRA_MESSAGE_ID (optional),
 *                             EXTRA_NOTIFICATION_ID (optional: present when a notification was posted)
 *   ACTION_NOTIFICATION_OPENED    extras as above, EXTRA_NOTIFICATION_BUTTON_ID (optional: opened
 *                             through an action button)
 *   ACTION_NOTIFICATION_DISMISSED extras as above
 *   ACTION_CHANNEL_UPDATED    EXTRA_CHANNEL_ID (optional: replaces the push manager's channel id),
 *                             EXTRA_ERROR (true: the registration failed)
 *
 * A received push with a message id puts that message into the inbox before the hooks run.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.richpush.RichPushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";
    public static final String EXTRA_ERROR = "com.urbanairship.push.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            PushManager pushManager = UAirship.shared().getPushManager();
            if (intent.hasExtra(EXTRA_CHANNEL_ID)) {
                pushManager.setChannelId(intent.getStringExtra(EXTRA_CHANNEL_ID));
            }
            if (intent.getBooleanExtra(EXTRA_ERROR, false) || pushManager.getChannelId() == null) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelCreated(context, pushManager.getChannelId());
            }
            return;
        }

        PushMessage message = new PushMessage(intent.getExtras());
        NotificationInfo notificationInfo = new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            if (message.getRichPushMessageId() != null) {
                UAirship.shared().getInbox().addMessage(new RichPushMessage(message.getRichPushMessageId(), message.getAlert()));
            }
            boolean notificationPosted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
            onPushReceived(context, message, notificationPosted);
            if (notificationPosted) {
                onNotificationPosted(context, notificationInfo);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            boolean launched;
            if (intent.hasExtra(EXTRA_NOTIFICATION_BUTTON_ID)) {
                ActionButtonInfo actionButtonInfo = new ActionButtonInfo(intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID));
                launched = onNotificationOpened(context, notificationInfo, actionButtonInfo);
            } else {
                launched = onNotificationOpened(context, notificationInfo);
            }
            // When the hook started nothing, the app is launched as the default handling.
            if (!launched) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, notificationInfo);
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /**
     * Returns true when the receiver started an activity itself.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    /**
     * Returns true when the receiver started an activity itself.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {

        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {

        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
