package com.alsadex.common.ui.dialogs;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Dialog asking for a badge number; the buttons read it through getInput().
 */
public class BadgeDialog extends CustomDialog {

	private EditText input;

	/**
	 * @param text the badge number to start with, may be null
	 */
	public static BadgeDialog newInstance(String title, String text) {
		BadgeDialog dialog = new BadgeDialog();
		Bundle args = arguments(0, title, 0, 0, null);
		args.putString("input", text);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(AlertDialog.Builder builder) {
		input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setSingleLine(true);
		input.setText(getArguments().getString("input"));
		builder.setView(input);
	}

	public CharSequence getInput() {
		return input == null ? null : input.getText();
	}
}
