package com.alsadex.remote.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsadex.guri.UriCallback;
import com.alsadex.lns.LnsRepository;

/**
 * Opens an entity's details, or a list filtered by category and search text, for an event: the
 * request goes to the main screen as a "key_dispatch_module" intent whose target this class then
 * handles there.
 */
public class LnsDispatcher extends Dispatcher implements ModuleHandler {

	public LnsDispatcher(Context context, long eventId) {
		super(context, eventId);
	}

	/**
	 * Opens the entity's details.
	 */
	public boolean open(String entityId) {
		return send(entityId);
	}

	/**
	 * Opens the list of the module, in the category and filtered by the text (either may be null).
	 */
	public boolean dispatch(String categoryKey, String searchQuery) {
		Bundle target = new Bundle();
		target.putString("module", moduleKey);
		target.putString("category", categoryKey);
		target.putString("search", searchQuery);
		return send(target);
	}

	private boolean send(Object target) {
		Intent intent = createIntent("key_dispatch_module");
		intent.putExtra("key_dispatch_module", LnsRepository.getModuleKey());
		intent.putExtra("key_dispatch_module_id", moduleKey);
		if (target instanceof Bundle) {
			intent.putExtra("key_dispatch_target", (Bundle) target);
		} else {
			intent.putExtra("key_dispatch_target", String.valueOf(target));
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * In the main screen (a UriCallback): an id opens the details, a bundle the list of its
	 * module.
	 */
	@Override
	public boolean handleTarget(Object target) {
		if (!(context instanceof UriCallback)) {
			return false;
		}
		UriCallback callback = (UriCallback) context;
		if (target instanceof Bundle) {
			Bundle list = (Bundle) target;
			return callback.openLnsListForEvent(eventId, list.getString("module"), list.getString("category"), list.getString("search"));
		}
		return callback.openLnsDetails(eventId, moduleKey, String.valueOf(target));
	}
}
