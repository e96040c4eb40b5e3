package com.alsadex.modules;

import android.app.Dialog;

import com.alsadex.Application;
import com.alsadex.common.events.sync.SyncEvent;
import com.alsadex.common.ui.dialogs.CustomDialog;
import com.alsadex.common.ui.dialogs.DialogCallback;
import com.heidelberg.diabeteskongress.R;

/**
 * The dialogs the main screen shows for content updates and network errors.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	/**
	 * Asks whether to download the update the sync event announces; the caller sets what each
	 * button does.
	 */
	public static CustomDialog createUpdateDialog(SyncEvent event) {
		Application app = Application.getInstance();
		CustomDialog dialog = CustomDialog.newInstance(app.getString(R.string.update_title),
				app.getString(R.string.update_message));
		dialog.setPositiveButton(app.getString(R.string.update_now), (DialogCallback) null);
		dialog.setNegativeButton(app.getString(R.string.later), (DialogCallback) null);
		return dialog;
	}

	public static CustomDialog createNetworkErrorDialog(String title, String message) {
		CustomDialog dialog = CustomDialog.newInstance(title, message);
		dialog.setPositiveButton(Application.getInstance().getString(R.string.ok), DISMISS);
		return dialog;
	}

	/**
	 * A network error dialog found again after its screen was recreated gets its button back.
	 */
	public static void restoreNetworkErrorDialog(CustomDialog dialog) {
		dialog.setPositiveListener(DISMISS);
	}

	private static final DialogCallback DISMISS = new DialogCallback() {
		@Override
		public void onClick(Dialog dialog) {
			dialog.dismiss();
		}
	};
}
