package com.alsadex.remote.dispatch;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a map of an event centred on a place: a "key_dispatch_map" intent with the map viewer's
 * arguments (the map, its module and the place as "x;y").
 */
public class LocationDispatcher extends Dispatcher {

	public LocationDispatcher(Context context, long eventId) {
		super(context, eventId);
	}

	public boolean dispatch(String mapId, float longitude, float latitude) {
		Intent intent = createIntent("key_dispatch_map");
		intent.putExtra("module_key", mapId);
		intent.putExtra("key_dispatch_module_id", moduleKey);
		intent.putExtra("location", longitude + ";" + latitude);
		context.startActivity(intent);
		return true;
	}
}
