/*
 * Sends the user from a push notification to the module it names. open() builds an intent for the
 * event's main activity with the module, the module id and the event id, and starts it from the
 * activity given at construction.
 */
package com.alsadex.actions;

import android.app.Activity;
import android.content.Intent;

import com.alsadex.models.PushNotification;
import com.alsadex.modules.basic.GEMainActivity;

/**
 * Opens the module a notification points to, on the event's main screen.
 */
public class ModuleOpener {

	private final Activity activity;
	private final long eventId;

	public ModuleOpener(Activity activity, long eventId) {
		this.activity = activity;
		this.eventId = eventId;
	}

	public void open(PushNotification notification) {
		Intent intent = new Intent(activity, GEMainActivity.class);
		intent.setAction("key_dispatch_module");
		intent.putExtra("key_dispatch_module", notification.getModule());
		intent.putExtra("key_dispatch_module_id", notification.getModuleId());
		intent.putExtra("key_event_id", eventId);
		// CLEAR_TOP with SINGLE_TOP reuses a main activity already in the task and closes the
		// screens above it, so the module opens there and not in a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
