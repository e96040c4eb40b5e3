package com.alsadex.utils;

import android.text.TextUtils;

/**
 * Checks on texts.
 */
public final class TextChecks {

    private TextChecks() {
    }

    /** True when every text is null or empty. */
    public static boolean areAllEmpty(String[] texts) {
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }
}
