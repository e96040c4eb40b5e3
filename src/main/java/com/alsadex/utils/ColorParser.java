package com.alsadex.utils;

import android.graphics.Color;
import android.text.TextUtils;

import timber.log.Timber;

/**
 * Colors come from the feed as hex text, with or without '#': "RRGGBB" or "AARRGGBB".
 */
public final class ColorParser {

    private ColorParser() {
    }

    /** The parsed color, or defaultColor when the text is empty or not a color. */
    public static int parseColor(String color, int defaultColor) {
        return parseColor(color, defaultColor, true);
    }

    /** As parseColor(color, defaultColor); a bad color is logged only when logFailure is set. */
    public static int parseColor(String color, int defaultColor, boolean logFailure) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.charAt(0) == '#' ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            if (logFailure) {
                Timber.w("Bad color %s", color);
            }
            return defaultColor;
        }
    }

    /** The same color, 20% darker, alpha kept. */
    public static int darken(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
    }

    /**
     * True when the background is lighter than the foreground (dark text on a light background),
     * by perceived brightness.
     */
    public static boolean isLightContrast(int foreground, int background) {
        return brightness(background) > brightness(foreground);
    }

    private static int brightness(int color) {
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }
}
