package com.alsadex.common.ui.views.imageviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of an advert at the top or bottom of a screen (see modules.basic.AdvertLoader).
 */
public class AdvertImageView extends ImageView {

	public AdvertImageView(Context context) {
		super(context);
	}

	public AdvertImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
