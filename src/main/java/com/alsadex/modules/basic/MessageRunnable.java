package com.alsadex.modules.basic;

import com.alsadex.utils.Notifier;
import com.devspark.appmsg.AppMsg;

/**
 * Shows a message as a notice under the fragment's action bar, if the fragment is still shown.
 */
class MessageRunnable implements Runnable {

	private final GEBasicFragment fragment;
	private final String message;

	MessageRunnable(GEBasicFragment fragment, String message) {
		this.fragment = fragment;
		this.message = message;
	}

	@Override
	public void run() {
		if (fragment.getActivity() != null) {
			Notifier.show(fragment.createBanner(message, AppMsg.STYLE_INFO));
		}
	}
}
