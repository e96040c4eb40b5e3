/*
 * Hosts the home screen of one event, delegating layout, buttons, drawer view and background to a
 * HomeDesign chosen from the menu style's template type. Loading starts only with an event id of
 * at least 1; it runs loaders for the home buttons and top buttons, then the base load, after
 * which the drawer is attached with this fragment as its content. Each resume handles pending NFC
 * data from the intent and reloads the unread summary. Bus events for this event id reload the
 * unread count or summary.
 */
package com.alsadex.modules.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import timber.log.Timber;

import com.alsadex.Application;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.common.events.init.InitSucceededEvent;
import com.alsadex.common.events.notifications.NotificationsRefreshEvent;
import com.alsadex.drawer.DrawerContent;
import com.alsadex.drawer.MenuDrawer;
import com.alsadex.loaders.EventSummary;
import com.alsadex.loaders.EventSummaryLoader;
import com.alsadex.loaders.HomeButtonLoader;
import com.alsadex.loaders.HomeTopButtonLoader;
import com.alsadex.update.MenuLoader;
import com.alsadex.lns.BaseModule;
import com.alsadex.controllers.display.style.StylePresenter;
import com.alsadex.theme.style.MenuStyle;
import com.alsadex.models.HomeButton;
import com.alsadex.models.HomeTopButton;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.home.designs.HomeDesign;
import com.alsadex.modules.home.designs.HomeDesignFactory;
import com.alsadex.modules.home.designs.HomeDesignListener;
import com.alsadex.nfc.NfcHandler;
import com.alsadex.nfc.NfcType;
import com.alsadex.services.CheckUpdateService;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class HomeFragment extends GEBasicFragment implements AdapterView.OnItemClickListener, DrawerContent, HomeDesignListener {

    /**
     * Created lazily by getHomeDesign; getAdapterView reads this field directly and returns null
     * until a design exists.
     */
    private HomeDesign homeDesign;

	@Override
	public StylePresenter createPresenter() {
		return getMenuStyle();
	}

	@Override
	public BaseModule createDataModel() {
		return getMenuLoader();
	}

	public MenuStyle getMenuStyle() {
		return MenuStyle.getInstance();
	}

	public MenuLoader getMenuLoader() {
		return MenuLoader.getInstance();
	}

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
    }

    @Override
    protected Object refreshDataModel() {
        return super.refreshDataModel();
    }

    @Override
    protected void onLoadResult(Object data) {
        super.onLoadResult(data);

        // Registers this fragment with the drawer manager once data has loaded; drawTo then
        // supplies the design's drawer view.
        Application.getInstance().getDrawerManager().attach(getRootFragment().getActivity(), this);
    }

    public void refreshUnreadCount() {
        // The unread count is loaded on a new thread only once the event's content is ready.
        if(ContentSyncManager.getInstance().isEventReady(getEventId()))
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().loadUnreadCount(getEventId());
                }
            }).start();
    }

	public static HomeFragment newInstance(long eventId) {
		HomeFragment fragment = new HomeFragment();

		Bundle args = new Bundle();
		// startLoadTask reads this key and closes the activity when it is missing (0) or below 1.
		args.putLong("key_event_id", eventId);
		fragment.setArguments(args);

		return fragment;
	}

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    private void onLayoutChanged() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The update check runs each time the view is created, before the base class builds it.
        startUpdateCheck();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void startUpdateCheck() {
        CheckUpdateService.start(getActivity(), getEventId());
    }

    @Override
	protected boolean usesActionBar() {
		return true;
	}

	@Override
	public int getLayoutId() {
		// Asking for the layout creates the design, so the presenter must already exist when this
		// is called.
		return getHomeDesign().getLayoutId();
	}

    public HomeDesign getHomeDesign() {
        if(homeDesign == null) {
            // Created once under the fragment's lock, and the listener is set right after
            // creation.
            synchronized (this) {
                if(homeDesign == null) {
                    homeDesign = HomeDesignFactory.create(getActivity(), ((MenuStyle) getPresenter()).getTemplateType());
                    homeDesign.setListener(this);
                }
            }
        }
        return homeDesign;
    }

    @Override
	protected void startLoadTask() {
		if(getArguments().getLong("key_event_id", 0) < 1) {
			getActivity().finish();
		} else {
            // forceLoad after initLoader makes both lists reload even when the loader already
            // exists and would otherwise hand back its old result.
            getLoaderManager().initLoader(R.id.loader_home_buttons, null, buttonsCallbacks).forceLoad();
            getLoaderManager().initLoader(R.id.loader_home_top_buttons, null, topButtonsCallbacks).forceLoad();
			super.startLoadTask();
		}
	}

	@Override
	protected AdapterView getAdapterView() {
		return homeDesign != null ? homeDesign.getAdapterView() : null;
	}

	@Override
	public void onResume() {
		super.onResume();

        refreshUnreadCount();

		//checking for nfc data in intent come from nfc scan
		String nfcData = getActivity().getIntent().getStringExtra("key_nfc_data");
		NfcType nfcType = (NfcType) getActivity().getIntent().getSerializableExtra("key_nfc_type");
		if(!TextUtils.isEmpty(nfcData) && nfcType != null) {
			// The data is blanked after handling, so a later resume with the same intent fails the
			// empty check and does not handle it again.
			getActivity().getIntent().putExtra("key_nfc_data", "");
			new NfcHandler(getActivity()).handle(nfcData, nfcType);
		}

        // Forced on every resume so the unread summary reflects changes made while the fragment
        // was paused.
        getLoaderManager().initLoader(R.id.loader_notifications_unread, null, unreadCallbacks).forceLoad();
	}

    @Override
    protected void setupActionBar() {
        // The base action bar setup is skipped when the activity consumes a pending back
        // navigation.
        if(!((GEMainActivity)getActivity()).consumeBackNavigation()) {
            super.setupActionBar();

            onLayoutChanged();
        }
    }

    @Override
	protected void bindViews(View view) {
        super.bindViews(view);

        getHomeDesign().bindView(view);
    }

    @Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getHomeDesign().onConfigurationChanged(newConfig);
        onLayoutChanged();
	};

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter's items are assumed to be HomeButtons; a click dispatches the same way as
		// onHomeButtonClick.
		HomeButton button = (HomeButton) parent.getAdapter().getItem(position);
        ((GEMainActivity)getActivity()).dispatchModule(button.getModule(), button.getModuleId(), button.getExtras(), true);
	}

    @Override
	public void applyBackground() {
        getHomeDesign().prepareBackground();
        ((MenuStyle) getPresenter()).applyBackground(decorView, getActivity(), this);
	}

    @Override
    public void onContentReady() {
        // Replaces this fragment with a fresh one holding the same arguments under the tag "home",
        // so the design and all loaders are built again.
        Fragment homeFragment = new HomeFragment();
        homeFragment.setArguments(getArguments());
        ((GEMainActivity)getActivity()).replaceFragment(homeFragment, "home");
    }

    @Override
    public void onHomeButtonClick(HomeButton button) {
        ((GEMainActivity)getActivity()).dispatchModule(button.getModule(), button.getModuleId(), button.getExtras(), true);

    }

    @Override
    public void onTopButtonClick(HomeTopButton button) {
        ((GEMainActivity)getActivity()).dispatchModule(button.getModule(), button.getModuleId(), null, true);
    }

    private  LoaderManager.LoaderCallbacks<EventSummary> unreadCallbacks = new LoaderManager.LoaderCallbacks<EventSummary>() {
        @Override
        public void onLoadFinished(final Loader<EventSummary> loader, final EventSummary summary) {
            Timber.d("NotificationsUnreadLoader loadFinished");

            // The summary goes straight to the design; this also runs for loads forced by the bus
            // handler below.
            getHomeDesign().setEventSummary(summary);
        }
        @Override
        public void onLoaderReset(Loader<EventSummary> eventSummaryLoader) {}

        @Override
        public Loader<EventSummary> onCreateLoader(int id, Bundle args) {

            return new EventSummaryLoader(getActivity(), getEventId());
        }
    };

    private  LoaderManager.LoaderCallbacks<List<HomeTopButton>> topButtonsCallbacks = new LoaderManager.LoaderCallbacks<List<HomeTopButton>>() {
        @Override
        public void onLoadFinished(final Loader<List<HomeTopButton>> loader, final List<HomeTopButton> buttons) {
            Timber.d("HomeTopButtonsLoader loadFinished");

            getHomeDesign().setTopButtons(buttons);
        }
        @Override
        public void onLoaderReset(Loader<List<HomeTopButton>> loader) {
            // A reset clears the design's top buttons by passing null.
            getHomeDesign().setTopButtons(null);
        }

        @Override
        public Loader<List<HomeTopButton>> onCreateLoader(int id, Bundle args) {
            return new HomeTopButtonLoader(getActivity(), getEventId());
        }
    };

    private  LoaderManager.LoaderCallbacks<List<HomeButton>> buttonsCallbacks = new LoaderManager.LoaderCallbacks<List<HomeButton>>() {
        @Override
        public void onLoadFinished(final Loader<List<HomeButton>> loader, final List<HomeButton> buttons) {
            getHomeDesign().setButtons(buttons, HomeFragment.this);
        }
        @Override
        public void onLoaderReset(Loader<List<HomeButton>> loader) {
            // A reset clears the buttons by passing null, with this fragment still given as the
            // listener.
            getHomeDesign().setButtons(null, HomeFragment.this);
        }

        @Override
        public Loader<List<HomeButton>> onCreateLoader(int id, Bundle args) {
            return new HomeButtonLoader(getActivity(), getEventId());
        }
    };

    public void onEventMainThread(NotificationsRefreshEvent event) {
        // Bus events for other event ids are ignored.
        if(event.eventId == getEventId())
            getLoaderManager().initLoader(R.id.loader_notifications_unread, null, unreadCallbacks).forceLoad();
    }

    public void onEventMainThread(InitSucceededEvent event) {
        if(event.getEventId() == getEventId()) {
            refreshUnreadCount();
        }
    }

    @Override
    public void drawTo(MenuDrawer drawer) {
        // Does nothing unless the fragment is resumed, so a fragment that is not in front leaves
        // the drawer as it is.
        if(isResumed()) {
            drawer.setMenuView(getHomeDesign().getDrawerView());
            drawer.closeMenu();
            drawer.enableSwipe();
        }
    }
}
