package com.alsadex.drawer;

import android.app.Activity;

/**
 * Gives a screen the side menu of its activity, made on the first attach.
 */
public class DrawerManager {

	public void attach(Activity activity, DrawerContent content) {
		content.drawTo(MenuDrawer.attach(activity));
	}
}
