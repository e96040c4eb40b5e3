package com.alsadex.services;

/** A networking login of the event has passed the network check and is sent (V3LoginService). */
public class LoginStartedEvent {

    private final long eventId;

    public LoginStartedEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
