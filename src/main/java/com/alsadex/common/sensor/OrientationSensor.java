package com.alsadex.common.sensor;

import android.app.Activity;

/**
 * Plain stand-in for the device's compass (orientation sensors), which is not rebuilt here: a
 * registered listener is told at once that no heading is available.
 */
public class OrientationSensor {

    public OrientationSensor(Activity activity) {
    }

    public void register(OrientationListener listener) {
        listener.onOrientationUnavailable();
    }

    public void unregister() {
    }
}
