package com.alsadex.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Helpers on drawables.
 */
public final class DrawableUtils {

	private DrawableUtils() {
	}

	/**
	 * The drawable painted in the colour (its shape kept); mutated first, so other drawables of the same resource keep theirs.
	 */
	public static Drawable tint(Drawable drawable, int color) {
		Drawable tinted = drawable.mutate();
		tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return tinted;
	}
}
