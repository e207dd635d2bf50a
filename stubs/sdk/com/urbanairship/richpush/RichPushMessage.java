/*
 * Stand-in for the Urban Airship SDK's inbox message (push service, com.urbanairship.richpush),
 * which no registry here serves. A message is kept in memory with its id, its title (the alert of
 * the push that brought it) and whether it has been read.
 */
package com.urbanairship.richpush;

public class RichPushMessage {

    private final String messageId;
    private final String title;
    private boolean read;

    public RichPushMessage(String messageId, String title) {
        this.messageId = messageId;
        this.title = title;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }
}
