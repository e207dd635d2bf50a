/*
 * Stand-in for the Urban Airship SDK's message inbox (push service, com.urbanairship.richpush),
 * which no registry here serves. A plain stand-in with no server: the messages are those the push
 * broadcasts brought (see AirshipReceiver), kept in memory, newest first.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

public class RichPushInbox {

    private final List<RichPushMessage> messages = new ArrayList<RichPushMessage>();

    /**
     * A message whose id is already in the inbox is not added again.
     */
    public synchronized void addMessage(RichPushMessage message) {
        if (getMessage(message.getMessageId()) == null) {
            messages.add(0, message);
        }
    }

    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<RichPushMessage>(messages);
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (RichPushMessage message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }
}
