/*
 * Shows an error as a dialog fragment. newInstance stores the title and message in the arguments,
 * and onCreateDialog rebuilds the alert from them each time the dialog is created.
 */
package com.alsadex.common.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.heidelberg.diabeteskongress.R;

/**
 * Error dialog: a title ("error" when none is given), the message and an OK button.
 */
public class ExceptionDialog extends DialogFragment {

	public static ExceptionDialog newInstance(String title, String message) {
		ExceptionDialog dialog = new ExceptionDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null title falls back to the error string resource. The OK button has no listener, so
		// a tap only dismisses.
		String title = getArguments().getString("title");
		return new AlertDialog.Builder(getActivity())
				.setTitle(title != null ? title : getString(R.string.error))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
