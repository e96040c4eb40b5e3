package com.alsadex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alsadex.Application;
import com.alsadex.exceptions.GpsException;
import com.alsadex.util.Orientation;

import java.util.UUID;

/** Facts about the device the app runs on. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Stand-in: Play services are not rebuilt here; utils.PushRegistrar stands in for their push service. */
    public static boolean isPlayServicesAvailable(Context context) {
        return true;
    }

    /** Whether pushes can be had on this device (see isPlayServicesAvailable). */
    public static boolean isPushAvailable(Context context) {
        return isPlayServicesAvailable(context);
    }

    /** The app's versionName from the manifest. */
    public static String getAppVersion() {
        Application application = Application.getInstance();
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's ANDROID_ID; where it has none (e.g. under Robolectric), an id made once for this
     * installation and kept in the preferences.
     */
    public static String getDeviceId() {
        Application application = Application.getInstance();
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = application.getPreferences().getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                application.getPreferences().edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The screen size in pixels, e.g. "1080x1920". */
    public static String getScreen() {
        DisplayMetrics metrics = Application.getInstance().getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static Orientation getOrientation() {
        DisplayMetrics metrics = Application.getInstance().getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels ? Orientation.Landscape : Orientation.Portrait;
    }

    /** The screen density in dpi, e.g. "120" or "480". */
    public static String getDensity() {
        return String.valueOf(Application.getInstance().getResources().getDisplayMetrics().densityDpi);
    }

    public static int getScreenWidth() {
        return Application.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Application.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether the action bar is the window's, laid over the content. The app's screens carry their
     * action bar as a toolbar in their own layout, so notices are placed below it themselves.
     */
    public static boolean usesOverlayActionBar() {
        return false;
    }

    /** A large screen (sw600dp and up). */
    public static boolean isTablet() {
        return Application.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the app is a debug build (android:debuggable). */
    public static boolean isDebuggable() {
        return (Application.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether the screen can be laid out full screen, without status and navigation bars (API 16). */
    public static boolean supportsFullscreenUi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The screen's rotation from its natural orientation (Surface.ROTATION_0 to ROTATION_270). */
    public static int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** Whether the GPS is on; GpsException when the device has none. */
    public static boolean isGpsEnabled() throws GpsException {
        LocationManager manager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            throw new GpsException("No GPS on this device");
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasNfc(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }
}
