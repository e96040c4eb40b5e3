package com.alsadex.services;

/** A refresh of the event's notifications starts (refreshing true) or ends. */
public class RefreshStateEvent {

    public final long eventId;
    public final boolean refreshing;

    public RefreshStateEvent(long eventId, boolean refreshing) {
        this.eventId = eventId;
        this.refreshing = refreshing;
    }
}
