/*
 * Hosts the notification pages in a ViewPager with a tab strip, and drives refreshes of this
 * event's notifications. bindViews builds the pager from createPages. onResume requests a plain
 * refresh, while the refresh menu item requests a forced one that shows the progress spinner and
 * hides the item. RefreshStateEvent messages for this event id then update the refreshing flag,
 * the spinner and the menu.
 */
package com.alsadex.modules.notif;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.alsadex.common.TabPage;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EventSummaryData;
import com.alsadex.core.ui.style.EventAdapterFlags;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.services.RefreshNotificationsService;
import com.alsadex.services.RefreshStateEvent;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterFragment extends GEBasicFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private NotificationPagerAdapter adapter;
    /**
     * True while a forced refresh runs; onCreateOptionsMenu leaves out the refresh item while this
     * is set, so it cannot be tapped again meanwhile.
     */
    private boolean refreshing;

    @Override
    protected LnsAdapterFlags createPresenter() {
        return new EventAdapterFlags(getEventId());
    }

    @Override
    protected BaseModule createDataModel() {
        return new EventSummaryData(getEventId());
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.PagerSlidingTabStrip);
        // The pager is built here because setupViewPager needs the pager and tab strip views that
        // were just found.
        setupViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh(false);
    }

    @Override
    protected boolean isRootFragment() {
        return true;
    }

    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    protected boolean hasCustomBackground() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.notificationscenter_layout;
    }

    private void setupViewPager() {
        if (viewPager != null) {
            viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_page_margin));
            viewPager.setPageMarginDrawable(R.drawable.viewpager_pagemargin_drawable);
            adapter = new NotificationPagerAdapter(this, createPages());
            viewPager.setAdapter(adapter);

            // When the adapter's count is 0 or 1, the strip is hidden instead of being bound to
            // the pager.
            if (adapter.getCount() <= 1) {
                tabStrip.setVisibility(View.GONE);
            } else {
                tabStrip.setTabBackground(R.drawable.list_selector_grey);
                tabStrip.setViewPager(viewPager);
            }
        }
    }

    /**
     * Pages appear in the order they are added; this list holds only the push notifications tab.
     */
    private List<TabPage> createPages() {
        List<TabPage> pages = new ArrayList<TabPage>();

        pages.add(new PushNotificationsTab());

        return pages;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!refreshing) {
            menu.add(0, R.id.menu_refresh, 0, R.string.refresh)
                    .setIcon(((GEBaseActivity) getActivity()).chooseByTheme(
                            R.drawable.ic_action_refresh_holo_dark,
                            R.drawable.ic_action_refresh_holo_light))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refresh(true);
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * With force false, as from onResume, the service starts without touching the spinner or the
     * menu. With force true, refreshing is set first, the spinner is shown and the menu is rebuilt
     * so the refresh item disappears.
     */
    private void refresh(boolean force) {
        if (force) {
            refreshing = true;
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            ((ActionBarActivity) getActivity()).invalidateOptionsMenu();
        }

        RefreshNotificationsService.startRefresh(getActivity(), getEventId(), force);
    }

    /**
     * Events for another event id are ignored. A matching event with refreshing false clears the
     * flag, hides the spinner and brings the refresh item back.
     */
    public void onEventMainThread(RefreshStateEvent event) {
        if (event.eventId == getEventId()) {
            refreshing = event.refreshing;
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(event.refreshing);
            ((ActionBarActivity) getActivity()).invalidateOptionsMenu();
        }
    }
}
