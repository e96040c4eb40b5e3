/*
 * Holds, fixed at construction, the count of unread notifications and the latest notification that
 * the home screen shows.
 */
package com.alsadex.loaders;

import com.alsadex.models.PushNotification;

/** What the home screen shows of the event's notifications. */
public class EventSummary {

    private final int unreadCount;
    private final PushNotification latest;

    public EventSummary(int unreadCount, PushNotification latest) {
        this.unreadCount = unreadCount;
        this.latest = latest;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public PushNotification getLatest() {
        return latest;
    }
}
