package com.alsadex.utils;

public final class BooleanUtils {

    private BooleanUtils() {
    }

    /** A null Boolean counts as false. */
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }
}
