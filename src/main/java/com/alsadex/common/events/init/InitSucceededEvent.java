package com.alsadex.common.events.init;

/**
 * Posted when an event's update has been applied and the event is up to date.
 */
public class InitSucceededEvent {

    private final long eventId;

    public InitSucceededEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
