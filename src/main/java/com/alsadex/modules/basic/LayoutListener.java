package com.alsadex.modules.basic;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root fragment's window while it is resumed: when the soft keyboard opens the bottom
 * advert is hidden, so it does not ride on the keyboard, and it comes back when the keyboard
 * closes. On the main activity it watches the fragment on show.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final GEBasicFragment fragment;

	private final GEMainActivity activity;

	private boolean keyboardShown;

	LayoutListener(GEBasicFragment fragment) {
		this.fragment = fragment;
		this.activity = null;
	}

	LayoutListener(GEMainActivity activity) {
		this.fragment = null;
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		GEBasicFragment fragment = activity == null ? this.fragment : activity.getCurrentFragment();
		if (fragment == null) {
			return;
		}
		View root = fragment.decorView.getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// more than a quarter of the window covered: the keyboard is up
		boolean shown = root.getHeight() - visible.bottom > root.getHeight() / 4;
		if (shown != keyboardShown) {
			keyboardShown = shown;
			if (fragment.bottomAdvertView != null && fragment.bottomAdvertView.getDrawable() != null) {
				fragment.bottomAdvertView.setVisibility(shown ? View.GONE : View.VISIBLE);
			}
		}
	}
}
