/*
 * Posted on the EventBus when a visit report upload fails, carrying its event id.
 */
package com.alsadex.modules.myvisit.report;

/**
 * Sending a visit report failed.
 */
public class ReportFailEvent {

    private final long eventId;

    public ReportFailEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
