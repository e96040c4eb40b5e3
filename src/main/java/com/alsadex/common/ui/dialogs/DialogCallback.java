package com.alsadex.common.ui.dialogs;

import android.app.Dialog;

/**
 * A button of a {@link CustomDialog}: it gets the shown dialog and decides itself whether to
 * dismiss it.
 */
public interface DialogCallback {
	void onClick(Dialog dialog);
}
