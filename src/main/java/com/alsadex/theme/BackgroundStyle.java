/*
 * Supplies a theme's background drawable, text and accent colours, title and enabled flag, with
 * protected hooks that subclasses override. getBackground asks usesGradient to choose between two
 * results. When it is true, the result is a top-to-bottom GradientDrawable built from
 * getGradientColors. Otherwise the result is a flat ColorDrawable in getDefaultColor.
 * applyBackground paints a fixed light colour through setViewBackground, which puts the drawable
 * where the given kind of view will display it.
 */
package com.alsadex.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.alsadex.Application;
import com.alsadex.update.BaseTheme;
import com.heidelberg.diabeteskongress.R;

public class BackgroundStyle extends BaseTheme {
	
	private static BackgroundStyle instance = null;
	
	public static void resetInstance() {
		instance = null;
	}
	
	protected BackgroundStyle() {
	}

	/**
	 * Colors between which the gradient is formed
	 * @return null by default
	 */
	protected int[] getGradientColors() {
		return null;
	}

	protected int getDefaultColor() {
		return Application.getInstance().getResources().getColor(R.color.actionbar_background);
	}

	protected boolean usesGradient() {
		return false;
	}

	/**
	 * Both hooks must agree: a subclass that returns true from usesGradient is also expected to
	 * override getGradientColors, since the default here returns null.
	 */
	public Drawable getBackground() {
		if (usesGradient()) {
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
			gradient.setDither(true); // Smooth gradient
			
			return gradient;
		}
		return new ColorDrawable(getDefaultColor());
	}

	public int getTextColor() {
		return Color.BLACK;
	}

	public int[] getGradientPositions() {
		return null;
	}

	public int getAccentColor() {
		return Color.WHITE;
	}

	public String getTitle() {
		return "";
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Apply background on given view
	 */
	public void applyBackground(View backgroundView, Context context, Target target) {
		// The default ignores the Picasso target and paints the holo_light colour resource on the
		// view.
		setViewBackground(backgroundView, new ColorDrawable(context.getResources().getColor(R.color.holo_light)));
	}
	
	@SuppressWarnings("deprecation")
	protected void setViewBackground(View view, Drawable background) {
		// An ImageView shows the drawable as its image content rather than behind it; any other
		// view gets it as its background.
		if (view instanceof ImageView) {
			((ImageView)view).setImageDrawable(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
