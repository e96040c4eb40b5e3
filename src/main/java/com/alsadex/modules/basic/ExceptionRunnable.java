package com.alsadex.modules.basic;

import android.support.v4.app.FragmentManager;

import com.alsadex.common.ui.dialogs.ExceptionDialog;

/**
 * Shows an error dialog for a fragment, if the fragment is still shown.
 */
class ExceptionRunnable implements Runnable {

	private final GEBasicFragment fragment;
	private final ExceptionDialog dialog;
	private final FragmentManager fragmentManager;

	ExceptionRunnable(GEBasicFragment fragment, ExceptionDialog dialog, FragmentManager fragmentManager) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {
		if (fragment.getActivity() != null) {
			try {
				dialog.show(fragmentManager, "error");
			} catch (IllegalStateException e) {
				// The dialog can't be shown once the activity state is saved
			}
		}
	}
}
