package com.alsadex.common.events.design;

/**
 * Posted when an event's init has ended (its design is then in place): success, and the message
 * to show on failure (may be null). update is false for an init.
 */
public class DesignEvent {

    private final long eventId;
    private final boolean success;
    private final String message;
    private final boolean update;

    public DesignEvent(long eventId, boolean success, String message, boolean update) {
        this.eventId = eventId;
        this.success = success;
        this.message = message;
        this.update = update;
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
