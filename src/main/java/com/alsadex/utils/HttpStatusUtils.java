package com.alsadex.utils;

public final class HttpStatusUtils {

    private HttpStatusUtils() {
    }

    /** Whether status lies between min and max, each bound counted when its flag is true. */
    public static boolean inRange(int status, int min, int max, boolean minIncluded, boolean maxIncluded) {
        return (minIncluded ? status >= min : status > min) && (maxIncluded ? status <= max : status < max);
    }
}
