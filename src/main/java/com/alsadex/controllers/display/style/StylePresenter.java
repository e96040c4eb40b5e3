package com.alsadex.controllers.display.style;

import android.app.Activity;
import android.view.View;

import com.squareup.picasso.Target;

/**
 * How a screen (GEBasicFragment) is presented: its action bar and background.
 */
public interface StylePresenter {

	/**
	 * False for screens that show no action bar of their own.
	 */
	boolean isStyled();

	/**
	 * Applies the screen's background to the view; a background image is loaded into the target.
	 */
	void applyTheme(View view, Activity activity, Target target);

	/**
	 * The action bar's display options.
	 */
	int getActionBarStyle();

	int getPrimaryColor();

	String getTitle();
}
