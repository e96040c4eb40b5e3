package com.alsadex.common.events;

/**
 * The event's "my visit" changed (e.g. after a sync): screens showing it reload.
 */
public class VisitReloadEvent {

    private final long eventId;

    public VisitReloadEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
