package com.alsadex.common.events.navigation;

import android.location.Location;

/**
 * Asks the screen on show to open a geographic map at a location.
 */
public class OpenMapEvent {

    private final long eventId;
    private final Location location;

    public OpenMapEvent(long eventId, Location location) {
        this.eventId = eventId;
        this.location = location;
    }

    public long getEventId() {
        return eventId;
    }

    public Location getLocation() {
        return location;
    }
}
