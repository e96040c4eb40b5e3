package com.alsadex.common.events.social;

/**
 * Something of the event was shared from its social bar.
 */
public class ShareRequestEvent {

    private final long eventId;

    public ShareRequestEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
