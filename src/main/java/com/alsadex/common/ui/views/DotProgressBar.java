package com.alsadex.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots showing a download: while indeterminate a lit dot runs along the row, otherwise
 * the dots light up with the progress; once ended all of them are lit.
 */
public class DotProgressBar extends View {

	private static final int DOTS = 5;
	private static final long STEP_MS = 200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int max = 100;
	private int progress;
	private boolean indeterminate;
	private boolean ended;
	private boolean animating;
	private int step;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			step = (step + 1) % DOTS;
			invalidate();
			postDelayed(this, STEP_MS);
		}
	};

	public DotProgressBar(Context context) {
		super(context);
	}

	public DotProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		if (indeterminate) {
			startAnimation();
		} else {
			stopAnimation();
		}
		invalidate();
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
		invalidate();
	}

	/**
	 * Back to an empty, still row, as for a new download.
	 */
	public void reset() {
		stopAnimation();
		indeterminate = false;
		ended = false;
		progress = 0;
		invalidate();
	}

	private void startAnimation() {
		if (!animating) {
			animating = true;
			postDelayed(animation, STEP_MS);
		}
	}

	public void stopAnimation() {
		animating = false;
		removeCallbacks(animation);
	}

	/**
	 * @param animated fade in rather than appear at once
	 */
	public void show(boolean animated) {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			if (animated) {
				setAlpha(0f);
				animate().alpha(1f);
			}
		}
	}

	/**
	 * @param animated fade out rather than disappear at once
	 */
	public void hide(boolean animated) {
		if (getVisibility() == VISIBLE) {
			if (animated) {
				animate().alpha(0f).withEndAction(new Runnable() {
					@Override
					public void run() {
						setVisibility(GONE);
						setAlpha(1f);
					}
				});
			} else {
				setVisibility(GONE);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = getWidth() / (float) DOTS;
		float radius = Math.min(gap, getHeight()) / 4f;
		int lit = ended ? DOTS : max > 0 ? progress * DOTS / max : 0;
		for (int i = 0; i < DOTS; i++) {
			boolean on = indeterminate ? i == step : i < lit;
			paint.setColor(on ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(gap * i + gap / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
