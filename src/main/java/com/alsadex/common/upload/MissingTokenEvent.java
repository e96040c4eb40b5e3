/*
 * Bus message carrying the event id whose upload found no token.
 */
package com.alsadex.common.upload;

public class MissingTokenEvent {
    public final long eventId;

    public MissingTokenEvent(long eventId) {
        this.eventId = eventId;
    }
}
