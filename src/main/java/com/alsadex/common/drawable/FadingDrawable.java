/*
 * Drawable that shows one drawable and can cross-fade to another. fadeTo() keeps the current
 * drawable as the old one and records the start time. Each draw paints the old drawable, then the
 * new one on top at a rising alpha, and invalidates itself to draw again. When the fade ends, the
 * old drawable is dropped.
 */
package com.alsadex.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Drawable that cross-fades from what it shows to another drawable.
 */
public class FadingDrawable extends Drawable {

	private Drawable from;
	private Drawable to;
	private long startTime;
	private int duration;

	public FadingDrawable(Drawable drawable) {
		this.to = drawable;
	}

	/**
	 * Fades from the drawable shown now to the given one over the duration in milliseconds.
	 */
	public void fadeTo(Drawable drawable, int duration) {
		from = to;
		to = drawable;
		// The new drawable takes the current bounds, because onBoundsChange runs again only when
		// the bounds change.
		to.setBounds(getBounds());
		this.duration = duration;
		startTime = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Fraction of the fade that is done: with a duration of 300 ms and 150 ms elapsed it is
		// 0.5, so the new drawable draws at alpha 127. A zero duration counts as done at once.
		float done = duration > 0 ? (SystemClock.uptimeMillis() - startTime) / (float) duration : 1f;
		if (from != null && done < 1f) {
			from.draw(canvas);
			to.setAlpha((int) (255 * done));
			to.draw(canvas);
			// Alpha is set back to full, so the new drawable is left opaque after this draw.
			to.setAlpha(255);
			// Asks for another draw so the fade moves on frame by frame.
			invalidateSelf();
		} else {
			// Once the fade is done, the old drawable is released and only the new one is drawn.
			from = null;
			to.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (from != null) {
			from.setBounds(bounds);
		}
		to.setBounds(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		to.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		to.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
