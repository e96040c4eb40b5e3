package com.alsadex.managers;

/**
 * Stand-in for the beacon (Bluetooth) scanner, a device this build does not have: it scans
 * nothing, so no beacon trigger fires and there is no state to reset.
 */
public class BeaconManager {

    /** Starts over for the event, as after its triggers were cleared. */
    public void reset(long eventId) {
    }
}
