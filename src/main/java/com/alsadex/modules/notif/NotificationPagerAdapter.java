/*
 * Feeds the notification center's tab pager from a list of TabPage entries: each position's
 * fragment and title come from the entry at that index.
 */
package com.alsadex.modules.notif;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsadex.common.TabPage;

import java.util.List;

/**
 * The notification center's tabs, as child fragments of the center.
 */
public class NotificationPagerAdapter extends FragmentPagerAdapter {

	private final Fragment fragment;
	private final List<TabPage> pages;

	public NotificationPagerAdapter(Fragment fragment, List<TabPage> pages) {
		// The center's child fragment manager holds the tab fragments, so they live inside the
		// center rather than beside it in the activity.
		super(fragment.getChildFragmentManager());
		this.fragment = fragment;
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are string resource ids resolved through the center fragment.
		return fragment.getString(pages.get(position).getTitleResId());
	}
}
