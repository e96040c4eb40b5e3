package com.alsadex.common;

import android.support.v4.app.Fragment;

/**
 * A page of a tabbed screen: its tab title and the fragment it shows.
 */
public interface TabPage {

	int getTitleResId();

	Fragment getFragment();
}
