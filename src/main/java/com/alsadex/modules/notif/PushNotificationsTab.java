/*
 * Supplies the pager tab titled by R.string.pushs, which shows the push notification list.
 */
package com.alsadex.modules.notif;

import android.support.v4.app.Fragment;

import com.alsadex.common.TabPage;
import com.heidelberg.diabeteskongress.R;

public class PushNotificationsTab implements TabPage {

	@Override
	public int getTitleResId() {
		return R.string.pushs;
	}

	@Override
	public Fragment getFragment() {
		// Each call builds a new list fragment rather than reusing one.
		return createFragment();
	}

	public PushNotificationsListFragment createFragment() {
		return PushNotificationsListFragment.newInstance();
	}

}
