package com.alsadex.utils;

import android.content.res.Resources;

/**
 * Conversions for the device's display.
 */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * Density-independent pixels to pixels, rounded.
	 */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
