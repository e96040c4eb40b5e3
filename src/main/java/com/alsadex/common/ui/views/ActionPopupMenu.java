/*
 * Wraps a support PopupMenu anchored to one view: callers fill getMenu(), set a
 * MenuItemSelectListener, then call show(), and each tap on an item goes to that listener.
 */
package com.alsadex.common.ui.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Popup menu anchored to a view; the items are added to getMenu() before show().
 */
public class ActionPopupMenu {

	private final PopupMenu popupMenu;

	public ActionPopupMenu(Context context, View anchor) {
		popupMenu = new PopupMenu(context, anchor);
	}

	public Menu getMenu() {
		return popupMenu.getMenu();
	}

	public void setListener(final MenuItemSelectListener listener) {
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The listener's answer is passed back as whether the click was handled; it is
				// called without a null check, so setListener needs a non-null listener.
				return listener.onItemSelected(item);
			}
		});
	}

	public void show() {
		popupMenu.show();
	}
}
