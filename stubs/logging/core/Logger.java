package logging.core;

import android.util.Log;

/**
 * Small stand-in for the outside logging library the app calls (static, Timber-like): each call
 * takes a format string and its arguments, optionally after a Throwable, and goes to android.util.Log.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void warn(Throwable t, String message, Object... args) {
        Log.w(TAG, format(message, args), t);
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    /** The message is used as is when there are no arguments, so a '%' in it is harmless. */
    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
