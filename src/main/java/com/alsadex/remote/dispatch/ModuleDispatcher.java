package com.alsadex.remote.dispatch;

import android.app.Activity;

import com.alsadex.lns.LnsRepository;

/**
 * The handler of a module's targets (the "key_dispatch_target" of a "key_dispatch_module" intent).
 */
public final class ModuleDispatcher {

	private ModuleDispatcher() {
	}

	/**
	 * Null for a module whose targets nothing handles; the intent then opens the module itself.
	 */
	public static ModuleHandler create(Activity activity, String module, long eventId) {
		if (LnsRepository.getModuleKey().equals(module)) {
			return new LnsDispatcher(activity, eventId);
		}
		return null;
	}
}
