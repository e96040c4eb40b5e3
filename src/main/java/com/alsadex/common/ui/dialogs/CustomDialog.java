package com.alsadex.common.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Alert dialog of the app with a title, a message or a list, and up to two buttons. Button texts
 * are kept in the arguments; their callbacks are not kept when the dialog is recreated and must
 * be set again (see DialogFactory.restoreNetworkErrorDialog).
 */
public class CustomDialog extends DialogFragment {

	private DialogCallback positiveCallback;
	private DialogCallback negativeCallback;

	private ListAdapter adapter;
	private DialogInterface.OnClickListener adapterListener;

	public static CustomDialog newInstance(String title, String message) {
		return newInstance(0, title, 0, 0, message);
	}

	/**
	 * @param theme     the alert dialog theme, 0 for the activity's
	 * @param iconId    icon resource, 0 for none
	 * @param messageId message resource used when message is null, 0 for none
	 */
	public static CustomDialog newInstance(int theme, String title, int iconId, int messageId, String message) {
		CustomDialog dialog = new CustomDialog();
		dialog.setArguments(arguments(theme, title, iconId, messageId, message));
		return dialog;
	}

	static Bundle arguments(int theme, String title, int iconId, int messageId, String message) {
		Bundle args = new Bundle();
		args.putInt("theme", theme);
		args.putString("title", title);
		args.putInt("icon", iconId);
		args.putInt("message_id", messageId);
		args.putString("message", message);
		return args;
	}

	public void setPositiveButton(String text, DialogCallback callback) {
		getArguments().putString("positive", text);
		positiveCallback = callback;
	}

	public void setNegativeButton(String text, DialogCallback callback) {
		getArguments().putString("negative", text);
		negativeCallback = callback;
	}

	/**
	 * A plain listener: the dialog is dismissed after it ran.
	 */
	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setPositiveButton(text, dismissing(listener, DialogInterface.BUTTON_POSITIVE));
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setNegativeButton(text, dismissing(listener, DialogInterface.BUTTON_NEGATIVE));
	}

	public void setPositiveListener(DialogCallback callback) {
		positiveCallback = callback;
	}

	public void setNegativeListener(DialogCallback callback) {
		negativeCallback = callback;
	}

	/**
	 * Shows the adapter's rows as the dialog's content; a tapped row goes to the listener.
	 */
	public void setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
		this.adapter = adapter;
		this.adapterListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), args.getInt("theme"));
		builder.setTitle(args.getString("title"));
		if (args.getString("message") != null) {
			builder.setMessage(args.getString("message"));
		} else if (args.getInt("message_id") != 0) {
			builder.setMessage(args.getInt("message_id"));
		}
		if (args.getInt("icon") != 0) {
			builder.setIcon(args.getInt("icon"));
		}
		if (adapter != null) {
			builder.setAdapter(adapter, adapterListener);
		}
		onPrepareDialog(builder);
		// The buttons get their click handling once shown, so a callback may keep the dialog open.
		if (args.getString("positive") != null) {
			builder.setPositiveButton(args.getString("positive"), null);
		}
		if (args.getString("negative") != null) {
			builder.setNegativeButton(args.getString("negative"), null);
		}
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				bindButton(dialog, DialogInterface.BUTTON_POSITIVE, true);
				bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, false);
			}
		});
		return dialog;
	}

	/**
	 * Lets subclasses add content before the buttons are set.
	 */
	protected void onPrepareDialog(AlertDialog.Builder builder) {
	}

	private void bindButton(final AlertDialog dialog, int which, final boolean positive) {
		View button = dialog.getButton(which);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogCallback callback = positive ? positiveCallback : negativeCallback;
					if (callback != null) {
						callback.onClick(dialog);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}

	private static DialogCallback dismissing(final DialogInterface.OnClickListener listener, final int which) {
		return new DialogCallback() {
			@Override
			public void onClick(Dialog dialog) {
				listener.onClick(dialog, which);
				dialog.dismiss();
			}
		};
	}
}
