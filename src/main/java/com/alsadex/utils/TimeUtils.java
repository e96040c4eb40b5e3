package com.alsadex.utils;

/**
 * Timestamps are epoch milliseconds; a null one means never.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long toLong(Long timestamp) {
        return timestamp == null ? 0L : timestamp;
    }

    /** True when timestamp is set and later than reference. */
    public static boolean isNewer(Long timestamp, long reference) {
        return timestamp != null && timestamp > reference;
    }
}
