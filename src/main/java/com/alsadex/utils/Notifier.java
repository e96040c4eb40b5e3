package com.alsadex.utils;

import android.app.Activity;

import com.devspark.appmsg.AppMsg;

/**
 * Shows the app's transient notices (AppMsg) at the top of a screen.
 */
public final class Notifier {

	private Notifier() {
	}

	/**
	 * An information notice with the given text, to show with {@link #show(AppMsg)}.
	 */
	public static AppMsg create(Activity activity, CharSequence text) {
		return AppMsg.makeText(activity, text, AppMsg.STYLE_INFO);
	}

	public static void show(AppMsg notice) {
		notice.show();
	}
}
