/*
 * Stand-in for the Urban Airship SDK (push service, com.urbanairship), which no registry here
 * serves. A plain stand-in with no server: shared() is ready without any take-off and holds the
 * push manager and the inbox in memory.
 */
package com.urbanairship;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

public class UAirship {

    private static UAirship instance;

    private final PushManager pushManager = new PushManager();
    private final RichPushInbox inbox = new RichPushInbox();

    public static synchronized UAirship shared() {
        if (instance == null) {
            instance = new UAirship();
        }
        return instance;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }
}
