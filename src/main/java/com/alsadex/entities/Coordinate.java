/*
 * Immutable latitude and longitude pair; fromLocation copies both values out of an Android
 * Location at the time of the call, so later changes to that Location don't reach it.
 */
package com.alsadex.entities;

import android.location.Location;

/**
 * A geographic position in degrees.
 */
public class Coordinate {

    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static Coordinate fromLocation(Location location) {
        return new Coordinate(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
