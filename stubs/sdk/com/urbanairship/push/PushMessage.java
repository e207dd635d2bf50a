/*
 * Stand-in for the Urban Airship SDK's push message (push service, com.urbanairship.push), which no
 * registry here serves. A push is the extras of the push broadcast (see AirshipReceiver): the alert
 * under EXTRA_ALERT and, for a push that has an inbox message, its id under EXTRA_MESSAGE_ID.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_MESSAGE_ID = "com.urbanairship.push.MESSAGE_ID";

    private final Bundle extras;

    public PushMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getAlert() {
        return extras.getString(EXTRA_ALERT);
    }

    /**
     * The id of the inbox message this push announces, or null.
     */
    public String getRichPushMessageId() {
        return extras.getString(EXTRA_MESSAGE_ID);
    }
}
