package com.alsadex.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers on view trees.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Enables or disables every view of the given type in the tree under root, root included.
	 */
	public static void setChildrenEnabled(Class<? extends View> type, View root, boolean enabled) {
		if (type.isInstance(root)) {
			root.setEnabled(enabled);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				setChildrenEnabled(type, group.getChildAt(i), enabled);
			}
		}
	}
}
