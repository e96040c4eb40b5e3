package com.alsadex.common.location.tracking;

import logging.core.Logger;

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
        Logger.debug("Location tracking (%s) started; no positions come from the stand-in", type);
    }

    public void stop() {
        Logger.debug("Location tracking (%s) stopped", type);
    }
}
