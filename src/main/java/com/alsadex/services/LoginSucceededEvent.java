package com.alsadex.services;

import com.alsadex.models.Encounter;

/** A networking login of the event succeeded; the data is the own card it stored. */
public class LoginSucceededEvent {

    private final long eventId;
    private final Encounter data;

    public LoginSucceededEvent(long eventId, Encounter data) {
        this.eventId = eventId;
        this.data = data;
    }

    public long getEventId() {
        return eventId;
    }

    public Encounter getData() {
        return data;
    }
}
