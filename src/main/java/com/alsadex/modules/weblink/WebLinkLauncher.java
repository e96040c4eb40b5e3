/*
 * Pushes a WebLinkModuleFragment onto the main screen for one web link module of an event.
 */
package com.alsadex.modules.weblink;

import android.app.Activity;
import android.os.Bundle;

import com.alsadex.modules.basic.GEMainActivity;

/**
 * Opens a web link module's page in the main screen.
 */
public final class WebLinkLauncher {

	private WebLinkLauncher() {
	}

	public static void open(Activity activity, long eventId, String moduleId) {
		// These are the argument keys WebLinkModuleFragment reads; the activity must be a
		// GEMainActivity.
		Bundle args = new Bundle();
		args.putLong("key_event_id", eventId);
		args.putString("key_dispatch_module_id", moduleId);
		((GEMainActivity) activity).pushFragment(WebLinkModuleFragment.newInstance(args), "weblink");
	}
}
