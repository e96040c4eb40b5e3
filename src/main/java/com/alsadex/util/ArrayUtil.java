/*
 * Joins strings with a one-character separator.
 */
package com.alsadex.util;

public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** The items joined with separator; null for a null array. */
    public static String join(String[] items, char separator) {
        if (items == null) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // The separator goes before every item but the first: {"a","b"} with ',' gives "a,b",
            // an empty array gives "", and a null item appears as "null".
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(items[i]);
        }
        return joined.toString();
    }
}
