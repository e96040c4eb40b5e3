package com.alsadex.common.location.tracking;

import android.app.Activity;

import com.alsadex.modules.map.viewer.Compass;

/**
 * Makes the location tracker of a plan's geolocation type. Plain stand-in: every type gets the
 * stand-in tracker, which reports no position (see LocationTracker).
 */
public final class LocationTrackerFactory {

    private LocationTrackerFactory() {
    }

    public static LocationTracker create(Activity activity, LocationListener listener, String geolocType, Compass compass) {
        return new LocationTracker(geolocType);
    }
}
