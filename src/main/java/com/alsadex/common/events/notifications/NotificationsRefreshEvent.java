package com.alsadex.common.events.notifications;

/** The event's notifications were fetched and saved. */
public class NotificationsRefreshEvent {

    public final long eventId;

    public NotificationsRefreshEvent(long eventId) {
        this.eventId = eventId;
    }
}
