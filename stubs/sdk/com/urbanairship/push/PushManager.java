/*
 * Stand-in for the Urban Airship SDK's push manager (push service, com.urbanairship.push), which no
 * registry here serves. A plain stand-in with no server: it keeps the tags, the push switches and
 * the channel id in memory. The channel is created locally, so it has an id from the start; a
 * channel-updated broadcast (see AirshipReceiver) may replace it.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private final Set<String> tags = new HashSet<String>();
    private boolean pushEnabled;
    private boolean userNotificationsEnabled;
    private boolean channelTagRegistrationEnabled;
    private String channelId = UUID.randomUUID().toString();

    /**
     * Returns a mutable copy; changes count once it is passed back to setTags.
     */
    public Set<String> getTags() {
        return new HashSet<String>(tags);
    }

    public void setTags(Set<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean isChannelTagRegistrationEnabled() {
        return channelTagRegistrationEnabled;
    }

    public void setChannelTagRegistrationEnabled(boolean enabled) {
        channelTagRegistrationEnabled = enabled;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
