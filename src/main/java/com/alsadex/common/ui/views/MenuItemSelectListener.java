package com.alsadex.common.ui.views;

import android.view.MenuItem;

/**
 * Receives the item picked in an {@link ActionPopupMenu}.
 */
public interface MenuItemSelectListener {
	boolean onItemSelected(MenuItem item);
}
