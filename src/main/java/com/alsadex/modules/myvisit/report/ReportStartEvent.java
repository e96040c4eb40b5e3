/*
 * Posted on the EventBus when a visit report upload begins, carrying its event id.
 */
package com.alsadex.modules.myvisit.report;

/**
 * Sending a visit report started.
 */
public class ReportStartEvent {

    private final long eventId;

    public ReportStartEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
