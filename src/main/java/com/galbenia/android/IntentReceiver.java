package com.galbenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A custom {@link android.content.BroadcastReceiver} to receive push notification intents sent by
 * Urban Airship.
 */
public class IntentReceiver extends BroadcastReceiver {
    public static final String LaunchedFromNotificationExtra = "LaunchedFromNotification";
    private static String[] ACTIVITY_ACTIONS = new String[]{"deep_link_action", "landing_page_action"};

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only an opened notification starts the app; a received push is ignored.
        if ("com.urbanairship.push.RECEIVED".equals(intent.getAction())) {
            // received pushes need no handling here
        } else if ("com.urbanairship.push.OPENED".equals(intent.getAction())) {
            /* Whatever type the notification is, launch the app */
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setClass(context, StartupActivity.class);
            // A receiver context has no task, so NEW_TASK is needed to start an activity. The
            // extra marks the launch as coming from a notification.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra(LaunchedFromNotificationExtra, true);

            context.startActivity(launchIntent);
        }
    }
}
