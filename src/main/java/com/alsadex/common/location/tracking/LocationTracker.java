package com.alsadex.common.location.tracking;

import timber.log.Timber;

/**
 * Plain stand-in for the device's location tracking (GPS or indoor positioning), which is not
 * rebuilt here: starting and stopping it lets the map's code run, but no position ever comes.
 */
public class LocationTracker {

    private final String type;

    LocationTracker(String type) {
        this.type = type;
    }

    public void start() {
        Timber.d("Location tracking (%s) started; no positions come from the stand-in", type);
    }

    public void stop() {
        Timber.d("Location tracking (%s) stopped", type);
    }
}
