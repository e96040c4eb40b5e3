package com.alsadex.common.events.advert;

/** The event's adverts were fetched; refreshRequired when there are more than before. */
public class AdvertsUpdatedEvent {

    private final long eventId;
    private final boolean refreshRequired;

    public AdvertsUpdatedEvent(long eventId, boolean refreshRequired) {
        this.eventId = eventId;
        this.refreshRequired = refreshRequired;
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }
}
