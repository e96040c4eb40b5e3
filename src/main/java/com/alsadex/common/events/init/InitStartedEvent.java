package com.alsadex.common.events.init;

/**
 * Posted when an event's content download starts, then again by the mappers as the parse
 * advances. progress is a percentage when determinate.
 */
public class InitStartedEvent {

    private final long eventId;
    private final boolean determinate;
    private int progress;

    public InitStartedEvent(long eventId, boolean determinate, int progress) {
        this.eventId = eventId;
        this.determinate = determinate;
        this.progress = progress;
    }

    public long getEventId() {
        return eventId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
