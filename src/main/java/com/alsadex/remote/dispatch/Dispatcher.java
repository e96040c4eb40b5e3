package com.alsadex.remote.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsadex.modules.basic.GEMainActivity;

/**
 * Sends a request to the main screen of an event: the screen open on that event takes it, any
 * other is replaced by one for that event (GEMainActivity.onNewIntent).
 */
abstract class Dispatcher {

	protected final Context context;
	protected final long eventId;
	protected boolean fromRemote;
	protected String moduleKey;

	Dispatcher(Context context, long eventId) {
		this.context = context;
		this.eventId = eventId;
	}

	/**
	 * A remote request (from a URI, a code, a notification) also closes the screens opened over
	 * the main one.
	 */
	public void setFromRemote(boolean fromRemote) {
		this.fromRemote = fromRemote;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	protected Intent createIntent(String action) {
		Intent intent = new Intent(context, GEMainActivity.class);
		intent.setAction(action);
		intent.putExtra("key_event_id", eventId);
		int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
		if (fromRemote) {
			flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
		}
		if (!(context instanceof Activity)) {
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		intent.setFlags(flags);
		return intent;
	}
}
