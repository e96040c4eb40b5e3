/*
 * Builds a progress dialog from the title, message and indeterminate flag kept in the fragment's
 * arguments. Because they live there, a recreated fragment shows the same dialog.
 */
package com.alsadex.common.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog shown while a task runs.
 */
public class LoadingDialog extends DialogFragment {

	/**
	 * Defaults to indeterminate progress, for tasks whose length is not known.
	 */
	public static LoadingDialog newInstance(String title, String message) {
		return newInstance(title, message, true);
	}

	public static LoadingDialog newInstance(String title, String message, boolean indeterminate) {
		LoadingDialog dialog = new LoadingDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putBoolean("indeterminate", indeterminate);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		// Both factories always store the flag, so it reads back as given rather than as the
		// Bundle's false default.
		dialog.setIndeterminate(getArguments().getBoolean("indeterminate"));
		return dialog;
	}
}
