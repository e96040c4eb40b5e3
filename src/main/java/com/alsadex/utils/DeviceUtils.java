package com.alsadex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the device the app runs on. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
