package com.alsadex.common.events.sync;

/** A sync of the event's content starts (an update is there to apply) or ends. */
public class SyncEvent {

    public final long eventId;
    public final SyncStatus status;

    public SyncEvent(long eventId, SyncStatus status) {
        this.eventId = eventId;
        this.status = status;
    }
}
