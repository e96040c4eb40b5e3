package com.alsadex.common.sensor;

/**
 * Told of the device's heading (radians from magnetic north), or that there is none.
 */
public interface OrientationListener {

    void onOrientationChanged(float angle);

    void onOrientationUnavailable();
}
