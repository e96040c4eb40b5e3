/*
 * Posted on the EventBus when a visit report upload succeeds, carrying its event id.
 */
package com.alsadex.modules.myvisit.report;

/**
 * Sending a visit report succeeded.
 */
public class ReportEndEvent {

    private final long eventId;

    public ReportEndEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
