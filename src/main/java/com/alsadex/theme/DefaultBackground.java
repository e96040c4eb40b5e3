/*
 * Lazily created shared style that paints a fixed drawable resource behind a view and uses the
 * application name as its title. getInstance creates the object once under a class lock, and
 * resetInstance makes the next call build a new one.
 */
package com.alsadex.theme;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Target;
import com.alsadex.Application;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

public class DefaultBackground extends LnsAdapterFlags {
	
	private static DefaultBackground instance = null;

	public static DefaultBackground getInstance() {
		// The first check skips locking once the object exists; the second, inside the lock, keeps
		// two racing threads from each building one.
		if (isNull(instance)) {
			synchronized (DefaultBackground.class) {
				if (isNull(instance)) {
					instance = new DefaultBackground();
				}
			}
		}
		
		return instance;
	}
	
	public static void resetInstance() {
		DefaultBackground.instance = null;
	}

	protected DefaultBackground() {};

	@Override
	public void applyBackground(View backgroundView, Context context, Target target) {
		// The view always gets the resource as its background, ImageView included, and the Picasso
		// target is not used.
		backgroundView.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.events_list_fragment_background));
	}

	@Override
	public String getTitle() {
		return Application.getInstance().getString(R.string.application_name);
	}
}
