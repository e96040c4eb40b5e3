/*
 * Hosts the main screen of one event: it checks that the event's content is ready (otherwise it
 * hands over to SplashActivity), starts the background services, and shows every screen as a
 * fragment in one container with a back stack whose entries are named after the fragment tags.
 * Incoming requests arrive as intent actions, URIs, module keys, push notifications and
 * remote-dispatch calls, and are routed to those fragments. Each intent is handled once, in
 * onPostResume, after initContent or onNewIntent marks it pending. The activity also serves as the
 * map selection and map viewer callback, holding the route's start and destination markers and the
 * computed path steps. EventBus events on the main thread toggle the progress bar, show dialogs
 * and reload notification counts.
 */
package com.alsadex.modules.basic;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.ResetFinishedEvent;
import com.alsadex.ResetStartedEvent;
import com.alsadex.common.events.errors.ErrorMessageEvent;
import com.alsadex.common.events.fragments.PushFragmentEvent;
import com.alsadex.common.events.lifecycle.ActivityDestroyedEvent;
import com.alsadex.common.events.notifications.NotificationsRefreshEvent;
import com.alsadex.common.events.account.StickyEvent;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.common.events.init.InitStartedEvent;
import com.alsadex.common.events.init.InitSucceededEvent;
import com.alsadex.common.events.sync.NetworkErrorEvent;
import com.alsadex.common.events.sync.SyncEvent;
import com.alsadex.common.tasks.BaseAsyncTask;
import com.alsadex.common.ui.dialogs.CustomDialog;
import com.alsadex.common.ui.dialogs.DialogCallback;
import com.alsadex.common.ui.dialogs.LoadingDialog;
import com.alsadex.entities.PathFindingStep;
import com.alsadex.entities.Vote;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.guri.UriCallback;
import com.alsadex.guri.UriHandler;
import com.alsadex.guri.UriResolver;
import de.greenrobot.event.EventBus;
import com.alsadex.loaders.EventSummary;
import com.alsadex.loaders.EventSummaryLoader;
import com.alsadex.models.BeaconTrigger;
import com.alsadex.models.Plan;
import com.alsadex.models.PushNotification;
import com.alsadex.modules.DialogFactory;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.analytics.tracking.AnalyticsTracker;
import com.alsadex.modules.badge.BadgeModuleFragment;
import com.alsadex.modules.badge.lookup.BadgeCallback;
import com.alsadex.modules.confi.ConfiFragment;
import com.alsadex.modules.credits.CreditsFragment;
import com.alsadex.modules.eventslauncher.EventsListFragment;
import com.alsadex.modules.home.HomeFragment;
import com.alsadex.modules.info.InfoModuleFragment;
import com.alsadex.modules.live.LiveFragment;
import com.alsadex.modules.lns.details.LnsDetailsFragment;
import com.alsadex.modules.lns.details.actions.PlanLaunchEvent;
import com.alsadex.modules.lns.list.LnsListFragment;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.modules.map.gl.SelectType;
import com.alsadex.modules.map.list.MapModuleFragment;
import com.alsadex.modules.map.pathfinding.MapSelectionListener;
import com.alsadex.modules.map.pathfinding.RouteRequest;
import com.alsadex.modules.map.viewer.MapViewerCallbacks;
import com.alsadex.modules.map.viewer.MapViewerFragment;
import com.alsadex.modules.media.MediaModuleFragment;
import com.alsadex.modules.myagenda.MyAgendaFragments;
import com.alsadex.modules.myagenda.details.MyAgendaEventDetailsFragment;
import com.alsadex.modules.myvisit.MyVisitRouter;
import com.alsadex.modules.myvisit.report.ReportEndEvent;
import com.alsadex.modules.myvisit.report.ReportFailEvent;
import com.alsadex.modules.myvisit.report.ReportStartEvent;
import com.alsadex.modules.networking.NetworkingFragment;
import com.alsadex.modules.networking.encounters.details.EncounterDetailsFragment;
import com.alsadex.modules.networking.login.NetworkingConnectionGlobalFragment;
import com.alsadex.modules.notif.NotificationCenterFragment;
import com.alsadex.modules.photobooth.PhotoboothFragment;
import com.alsadex.modules.preference.GEPreferencesActivity;
import com.alsadex.modules.qrcode.QrCodeActivity;
import com.alsadex.modules.search.SearchFragment;
import com.alsadex.modules.start.splash.SplashActivity;
import com.alsadex.modules.weblink.WebLinkLauncher;
import com.alsadex.modules.weblink.WebLinkModuleFragment;
import com.alsadex.modules.weblinkbis.WebLinkBisModuleFragment;
import com.alsadex.remote.dispatch.LnsDispatcher;
import com.alsadex.remote.dispatch.LocationDispatcher;
import com.alsadex.remote.dispatch.ModuleDispatcher;
import com.alsadex.remote.dispatch.ModuleHandler;
import com.alsadex.services.DownloaderService;
import com.alsadex.services.MultipleInitUpdateIntentService;
import com.alsadex.services.RefreshNotificationsService;
import com.alsadex.services.UpdateAdvertsService;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.update.CreditsInfo;
import com.alsadex.lns.BadgeModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.lns.EventSummaryData;
import com.alsadex.lns.EventsModule;
import com.alsadex.lns.InfoModule;
import com.alsadex.lns.LiveModule;
import com.alsadex.lns.LnsRepository;
import com.alsadex.lns.MapModule;
import com.alsadex.lns.MediaModule;
import com.alsadex.lns.MyAgendaModule;
import com.alsadex.lns.MyVisitModule;
import com.alsadex.lns.PhotoboothModule;
import com.alsadex.lns.SearchModule;
import com.alsadex.lns.SettingsModule;
import com.alsadex.lns.WebLinkBisModule;
import com.alsadex.lns.WebLinkModule;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.utils.PushRegistrar;
import com.heidelberg.diabeteskongress.R;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GEMainActivity extends GEBasicFragmentActivity implements UriCallback, MapSelectionListener, MapViewerCallbacks {

    private static final boolean debugEnabled = DeviceUtils.isDebuggable();
    // per-key flipped states
    private Map<String, Boolean> booleanStates;
    /**
     * Route endpoints. They are set by setStartStep and setEndStep, or read from MapModule in
     * onMapLoaded, and a route is computed only when both are non-null.
     */
    private MapMarker startMarker, destinationMarker;
    // steps of the computed route
    private ArrayList<PathFindingStep> pathSteps;
    /**
     * Most recent route loading dialog; each call of showRouteLoading replaces it with a new,
     * non-cancelable instance.
     */
    DialogFragment loadingDialog;
    // Lifecycle flags
    private boolean resumed, intentPending, backNavigation;
    // listens to layout size changes
    private LayoutListener layoutListener;

    /**
     * The event id is stored before the readiness check. On a not-ready event the action and
     * extras are forwarded to SplashActivity and this activity finishes, so no service is started
     * and no intent is dispatched here. On a ready event intentPending makes onPostResume dispatch
     * the launch intent exactly once.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        // Set first because checkPushStatus, startInitUpdate and the createFragment fallback read
        // the Application's current event id rather than this activity's.
        Application.getInstance().setCurrentEventId(getEventId());
        if (!ContentSyncManager.getInstance().isEventReady(getEventId())) {
            Intent splash = new Intent(this, SplashActivity.class);
            splash.setAction(getIntent().getAction());
            splash.putExtras(getIntent().getExtras());
            startActivity(splash);
            finish();
        } else {
            resumed = true;
            backNavigation = false;
            intentPending = true;
            AnalyticsTracker.getInstance(this).trackPage("1", "Accueil");
            startDownloader();
            RefreshNotificationsService.startRefresh(this, getEventId(), false);
            startService(new Intent(this, UpdateAdvertsService.class).putExtra("key_event_id", getEventId()));

            // After a recreation the fragment manager brings the network error dialog back under
            // its tag. It is handed to DialogFactory again instead of being shown twice, matching
            // the tag check in onEventMainThread(NetworkErrorEvent).
            if (savedInstanceState != null) {
                CustomDialog okDialog = (CustomDialog) getSupportFragmentManager().findFragmentByTag("error_network_dialog");
                if (okDialog != null) {
                    DialogFactory.restoreNetworkErrorDialog(okDialog);
                }
            }
        }

    }

    /**
     * Sends the event id under "key_event_id". It is called at startup and again by
     * resetAndDownload.
     */
    private void startDownloader() {
        Intent intent = new Intent(this, DownloaderService.class);
        intent.putExtra("key_event_id", getEventId());
        startService(intent);
    }

    /**
     * True from initContent or onResume until onPause. The remote-dispatch methods below refuse
     * requests while it is false.
     */
    public boolean isInForeground() {
        return resumed;
    }

    /**
     * A fresh layout listener is registered on each resume and removed in onPause, so at most one
     * is attached at a time. The push check and the forced reload of unread notifications run on
     * every resume.
     */
    @Override
    protected void onResume() {
        layoutListener = new LayoutListener(this);
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        progressBar.setVisibility(View.GONE);
        resumed = true;
        super.onResume();

        checkPushStatus();
        // initLoader reuses an existing loader with this id, and forceLoad makes it query again on
        // every resume; results go to loaderCallbacks.
        getSupportLoaderManager().initLoader(R.id.loader_notifications_unread2, null, loaderCallbacks).forceLoad();

        // The sticky event is removed before it is re-posted, so subscribers receive it once as a
        // normal event and later registrations or resumes do not see it again.
        StickyEvent stickyEvent = EventBus.getDefault().getStickyEvent(StickyEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(StickyEvent.class);
            EventBus.getDefault().post(stickyEvent);
        }

    }

    /**
     * The pending intent is dispatched here, after the activity and its fragments are resumed,
     * because the dispatch commits fragment transactions. The flag is cleared before dispatching
     * so the intent runs only once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (intentPending) {
            intentPending = false;
            dispatchIntent(getIntent());
        }
    }

    /**
     * resumed is cleared first so remote-dispatch calls are refused from this point. The listener
     * added in onResume is removed here.
     */
    @Override
    protected void onPause() {
        resumed = false;
        findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new ActivityDestroyedEvent());
        super.onDestroy();
    }

    /**
     * Registration runs only when the Application reports a need for registration or update and
     * Play services are present. Otherwise nothing happens and the check repeats on the next
     * resume.
     */
    private void checkPushStatus() {
        Timber.d("checking push");
        if (((Application) getApplicationContext()).needsPushRegistration() || ((Application) getApplicationContext()).needsPushUpdate()) {
            Timber.d("Push status changed");
            if (DeviceUtils.isPlayServicesAvailable(this)) {
                Timber.d("Play services OK, Launching GCM register service...");
                PushRegistrar.register(this, Application.getInstance().getCurrentEventId());
            }
        }
    }


    @Override
    protected boolean hasBackStack() {
        return true;
    }

    /**
     * The root fragment is created for the intent's event id, falling back to the Application's
     * current id. It is tagged "home" by getFragmentTag, which getCurrentFragment relies on.
     */
    @Override
    protected Fragment createFragment() {
        return HomeFragment.newInstance(getIntent().getLongExtra("key_event_id", Application.getInstance().getCurrentEventId()));
    }

    @Override
    protected String getFragmentTag() {
        return "home";
    }


    /**
     * Each back stack entry is named with the same tag as its fragment, and getCurrentFragment
     * depends on this to find the top fragment by entry name.
     */
    public void pushFragment(Fragment fragment, String tag) {
        hideKeyboard();
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .addToBackStack(tag).replace(getContainerId(), fragment, tag).commit();
    }

    /**
     * The pop is queued before the new transaction, so the top screen is swapped and the stack
     * depth stays the same. The commit id goes to transactionId, which popToFirstEntry pops back
     * to. Example: with stack [home, A], replaceFragment(B) gives [home, B], and B's entry becomes
     * the one popToFirstEntry keeps.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        hideKeyboard();
        getSupportFragmentManager().popBackStack();
        transactionId = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(tag).replace(getContainerId(), fragment, tag).commit();

    }

    /**
     * Works like replaceFragment but sets backNavigation, uses the close transition and leaves
     * transactionId untouched.
     */
    public void replaceFromRoot(Fragment fragment, String tag) {
        hideKeyboard();
        backNavigation = true;
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .addToBackStack(tag).replace(getContainerId(), fragment, tag).commit();
    }

    /**
     * Runs the same transaction as pushFragment. Callers use it for detail screens that should not
     * clear the stack.
     */
    public void showFragment(Fragment fragment, String tag) {
        hideKeyboard();
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .addToBackStack(tag).replace(getContainerId(), fragment, tag).commit();
    }

    /**
     * With more than one entry, the fragment whose tag equals the top entry's name is returned.
     * Otherwise the "home" fragment is returned. The result is null when no fragment has that tag,
     * and the cast requires every tagged fragment to extend GEBasicFragment. Example: three
     * entries with the top one named "lns" return the fragment tagged "lns".
     */
    protected GEBasicFragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        GEBasicFragment gef = null;
        if (fm.getBackStackEntryCount() > 1) {
            FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            gef = (GEBasicFragment) fm.findFragmentByTag(bse.getName());
        } else {
            gef= (GEBasicFragment) fm.findFragmentByTag("home");
        }
        return gef;
    }

    /**
     * backNavigation is set before anything else. With clearStack the stack is popped to
     * transactionId first, and because both operations are queued in order the new fragment lands
     * on the reduced stack.
     */
    public void pushFragmentClearing(Fragment fragment, String tag, boolean clearStack) {
        backNavigation = true;
        if (clearStack) {
            popToFirstEntry();
        }
        pushFragment(fragment, tag);
    }

    /**
     * Read-and-reset: after replaceFromRoot or pushFragmentClearing the first call returns true
     * and the next returns false.
     */
    public boolean consumeBackNavigation() {
        boolean backNav = backNavigation;
        backNavigation = false;
        return backNav;
    }

    public void popFragment() {
        hideKeyboard();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * With flags 0 the FragmentManager pops every entry above transactionId and keeps that entry
     * itself.
     */
    public void popToFirstEntry() {
        hideKeyboard();
        getSupportFragmentManager().popBackStack(transactionId, 0);
    }

    /**
     * With more than one entry, back pops the stack unless the current fragment consumes it
     * (handleBackPressed, e.g. closing a map panel). Otherwise the activity finishes. A non-zero
     * launcher event id reopens this activity for that event; 0 means there is none.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            GEBasicFragment gef = getCurrentFragment();
            if (gef == null || !gef.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            long eventId = ((Application) getApplicationContext()).getLauncherEventId();
            if (eventId == 0l) {
                finish();
            } else {
                finish();
                Intent newEvent = new Intent(this, GEMainActivity.class);
                newEvent.putExtra("key_event_id", eventId);
                startActivity(newEvent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The current id is the default, so an intent without "key_event_id" stays in this event.
        final long currentEventId = getEventId();
        long newEventId = intent.getLongExtra("key_event_id", currentEventId);
        // switch event
        if (newEventId != currentEventId) {
            // A different event gets a fresh activity: the intent is copied with clear-top and
            // new-task flags, and this instance finishes so initContent runs again with the new
            // id.
            Intent newEvent = new Intent(intent);
            newEvent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(newEvent);
        } else {
            hideKeyboard();
            // For the same event the intent replaces getIntent() and is marked pending, and
            // onPostResume dispatches it when the activity comes back to the front.
            intentPending = true;
            setIntent(intent);
        }
    }

    /** The screens over home close (home itself stays) and the event's files are fetched again. */
    public void resetAndDownload() {
        popToFirstEntry();
        startDownloader();
    }

    /**
     * The stored intent loses its data and action before handling, so a later resume or recreation
     * does not replay the request. The original intent is still used below. Notification extras
     * are processed even without an action, and an intent without an action returns false.
     */
    private boolean dispatchIntent(Intent intent) {
        boolean requestHandled = false;

        Intent modifiedIntent = new Intent(intent);
        modifiedIntent.setData(null);
        modifiedIntent.setAction(null);
        setIntent(modifiedIntent);

        handleNotificationIntent(intent);

        // With a URI the result starts as handleUri's answer, otherwise as true. Only the module
        // branch and the unknown-action branch override it. Example: "key_dispatch_live" without
        // data returns true, and an unrecognised action returns false.
        if (intent.getAction() != null) {
            if (intent.getData() != null) {
                requestHandled = handleUri(intent.getData());
            } else {
                requestHandled = true;
            }

            String action = intent.getAction();
            if ("key_dispatch_home".equals(intent.getAction())) {
                popToFirstEntry();
            } else if (action.startsWith("key_dispatch_module")) {
                requestHandled = dispatchModuleTarget(intent.getExtras());
                if (!requestHandled) {
                    requestHandled = dispatchModule(intent.getStringExtra("key_dispatch_module"),
                            intent.getStringExtra("key_dispatch_module_id"),
                            intent.getBundleExtra("key_extra_data"),
                            intent.getBooleanExtra("key_clear_stack", true));
                    if (!requestHandled && intent.getBooleanExtra("key_dispatch_push", false)) {
                        openNotificationCenter();
                    }
                }
            } else if (action.startsWith("key_action_update")) {
                resetAndDownload();
            } else if ("key_action_vote".equals(action)) {
                showVoteDialog((Vote) intent.getSerializableExtra("key_vote"));
            } else if ("key_dispatch_lns".equals(action)) {
                showFragment(LnsDetailsFragment.newInstance(intent.getExtras()), "lns_det");
            } else if ("key_dispatch_encounter".equals(action)) {
                showFragment(EncounterDetailsFragment.newInstance(intent.getExtras()), "encounter");
            } else if ("key_dispatch_live".equals(action)) {
                showFragment(new LiveFragment(), "live");
            } else if ("key_dispatch_map".equals(action)) {
                pushFragment(MapViewerFragment.newInstance(intent.getExtras()), "mapv");
            } else if ("key_dispatch_badge".equals(action)) {
                showFragment(new BadgeModuleFragment(), "badge");
            } else if ("key_dispatch_webview".equals(action)) {
                pushFragment(WebLinkModuleFragment.newInstance(intent.getExtras()), "weblink");
            } else if ("key_dispatch_myagenda".equals(action)) {
                pushFragment(MyAgendaEventDetailsFragment.newInstance(intent.getExtras()), "myagenda_det");
            } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // This special query resets every beacon trigger's count and last trigger time,
                // resets the beacon manager for the event and shows a toast. Any other query opens
                // the search screen.
                if ("ib_reset".equals(intent.getStringExtra(SearchManager.QUERY))) {
                    List<BeaconTrigger> triggers = Application.getInstance().getDaoSession(getEventId()).getBeaconTriggerDao().loadAll();
                    for (BeaconTrigger trigger : triggers) {
                        trigger.setCurrentCount(0);
                        trigger.setLastTriggerTimestamp(0l);
                        trigger.update();
                    }
                    Application.getInstance().getBeaconManager().reset(getEventId());
                    Toast.makeText(this, "Reset done", Toast.LENGTH_SHORT).show();
                } else {
                    showFragment(SearchFragment.newInstance(intent.getExtras()), "search");
                }
            } else {
                requestHandled = false;
            }

        }

        return requestHandled;
    }

    /**
     * Returns true only when the URI parses as valid, a handler exists, and that handler reports
     * success. A valid URI with no handler is logged and returns false.
     */
    private boolean handleUri(Uri uri) {
        boolean uriManaged = false;
        UriResolver uriResolver = UriResolver.parse(uri);
        if (uriResolver.isValid()) {
            UriHandler handler = uriResolver.getHandler();
            if (handler == null) {
                Timber.w("Handler null for uri %s", uri.toString());
            } else {
                uriManaged = handler.handle(this);
            }
        }

        return uriManaged;
    }

    /**
     * The key is compared against each module's key in order and the first match wins. A null or
     * empty key, or an unknown one, returns false. Most modules push through pushFragmentClearing
     * with the key as tag, while photobooth uses showFragment and ignores clearStack.
     */
    public boolean dispatchModule(String module, String moduleId, Bundle bundle, boolean clearStack) {
        boolean requestHandled = false;

        if (!TextUtils.isEmpty(module)) {
            if (module.equals(InfoModule.getModuleKey())) {
                pushFragmentClearing(new InfoModuleFragment(), module, clearStack);
                requestHandled = true;
            } else if (module.equals(WebLinkModule.getModuleKey())) {
                WebLinkLauncher.open(this, getEventId(), moduleId);
                requestHandled = true;
            } else if (module.equals(WebLinkBisModule.getModuleKey())) {
                pushFragmentClearing(new WebLinkBisModuleFragment(), module, clearStack);
                requestHandled = true;
            } else if (module.equals(MyVisitModule.getModuleKey())) {
                pushFragmentClearing(MyVisitRouter.createFragment(), module, clearStack);
                requestHandled = true;
            } else if (module.equals(PhotoboothModule.getModuleKey())) {
                showFragment(PhotoboothFragment.newInstance(moduleId), "photobooth");
                requestHandled = true;
            } else if (module.equals(MediaModule.getModuleKey()) || module.equals("media-legacy")) {
                // A null module id is replaced by "default_module_id" before the media fragment is
                // created.
                pushFragmentClearing(MediaModuleFragment.newInstance(moduleId == null ? "default_module_id" : moduleId), module, clearStack);
                requestHandled = true;
            } else if (module.equals(MapModule.getModuleKey())) {
                // A single plan opens directly in the viewer. With several plans the first one of
                // type "global" opens, and if none exists the plan list opens. Example: plans [A
                // floor, B global, C global] open B. With no plans nothing is pushed, yet the
                // request still counts as handled.
                Plan plan = null;
                List<Plan> plans = new MapModule(getEventId(), moduleId).getPlans();
                if (!CollectionUtils.isEmpty(plans)) {
                    if (plans.size() == 1) {
                        plan = plans.get(0);
                    } else {
                        for (Plan candidate : plans) {
                            if ("global".equals(candidate.getType())) {
                                plan = candidate;
                                break;
                            }
                        }
                    }
                    if (plan != null) {
                        pushFragmentClearing(MapViewerFragment.newInstanceForModule(moduleId, plan.getId()), "mapv", clearStack);
                    } else {
                        pushFragmentClearing(MapModuleFragment.newInstance(moduleId), module, clearStack);
                    }
                }
                requestHandled = true;
            } else if (module.equals(LiveModule.getModuleKey())) {
                pushFragmentClearing(new LiveFragment(), module, clearStack);
                requestHandled = true;
            } else if (module.equals(EncounterStore.getModuleKey())) {
                // Not connected opens the login screen with false, a connected but incomplete
                // profile opens it with true, and otherwise the networking screen opens.
                if (EncounterStore.getInstance().isConnected()) {
                    if (EncounterStore.getInstance().isProfileIncomplete()) {
                        pushFragmentClearing(NetworkingConnectionGlobalFragment.newInstance(true), "net_log", clearStack);
                        requestHandled = true;
                    } else {
                        pushFragmentClearing(new NetworkingFragment(), "net", clearStack);
                        requestHandled = true;
                    }
                } else {
                    pushFragmentClearing(NetworkingConnectionGlobalFragment.newInstance(false), "net_log", clearStack);
                    requestHandled = true;
                }
            } else if (module.equals(MyAgendaModule.getModuleKey())) {
                pushFragmentClearing(MyAgendaFragments.createFragment(), module, clearStack);
                requestHandled = true;
            } else if (module.equals(SettingsModule.getInstance().getConfiModuleKey())) {
                openConfiModule(false, clearStack);
                requestHandled = true;
            } else if (module.equals(SearchModule.getModuleKey())) {
                onSearchRequested();
                requestHandled = true;
            } else if (module.equals("qrcode")) {
                openQrCode();
                requestHandled = true;
            } else if (module.equals(BadgeModule.getModuleKey())) {
                openBadgeModule(clearStack);
                requestHandled = true;
            } else if (module.equals("preferences")) {
                // The stack is popped before the preferences activity starts, and onActivityResult
                // reacts to its result code through the same request code.
                popToFirstEntry();
                startActivityForResult(new Intent(this, GEPreferencesActivity.class), getResources().getInteger(R.integer.requestcode_preferences));
                requestHandled = true;
            } else if (module.equals(LnsRepository.getModuleKey())) {
                openLnsList(moduleId, clearStack);
                requestHandled = true;
            } else if (module.equals(EventsModule.getModuleKey())) {
                pushFragmentClearing(EventsListFragment.newInstance(moduleId), "EventsListFragment", clearStack);
                requestHandled = true;
            } else if (module.equals(EventsModule.getEventModuleKey())) {
                Intent intent = new Intent(this, SplashActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // The module id must be numeric, because Long.parseLong throws
                // NumberFormatException on anything else. Any given bundle is copied first, and
                // the explicit event id then overrides a "key_event_id" from it.
                intent.putExtra("key_event_id", Long.parseLong(moduleId));
                startActivity(intent);
                requestHandled = true;
            } else if (module.equals(EventSummaryData.getModuleKey())) {
                pushFragmentClearing(new NotificationCenterFragment(), "notifcenter", clearStack);
                requestHandled = true;
            }
            else if (module.equals(CreditsInfo.getModuleKey())) {
                pushFragmentClearing(CreditsFragment.newInstance(), "credits", clearStack);
                requestHandled = true;
            }
        }

        return requestHandled;
    }

    /**
     * Reads the extras directly, so the calling intent must carry extras. It returns true only
     * when a dispatcher exists for the module and accepts the "key_dispatch_target" value; a
     * missing target returns false.
     */
    private boolean dispatchModuleTarget(Bundle extras) {
        boolean requestHandled = false;
        String module = extras.getString("key_dispatch_module");
        if (!TextUtils.isEmpty(module)) {
            ModuleHandler dispatcher = ModuleDispatcher.create(this, module, getEventId());
            if (dispatcher != null) {
                Object target = extras.get("key_dispatch_target");
                if (target != null) {
                    requestHandled = dispatcher.handleTarget(target);
                }
            }
        }
        return requestHandled;
    }

    // MODULES
    public void openLnsList(String module, boolean clearStack) {
        Analytics.getInstance().trackLnsList(getEventId(), module);
        pushFragmentClearing(LnsListFragment.newInstance(module, null, false), "lns", clearStack);
    }

    /**
     * Without a badge id the badge is fetched, and a failure is shown through showError. With an
     * id the badge screen is pushed right away.
     */
    public void openBadgeModule(boolean clearStack) {
        final BadgeModule badgeModule = BadgeModule.getInstance();
        final String badgeId = badgeModule.getBadgeId();
        if (badgeId == null || badgeId.length() == 0) {
            badgeModule.fetchBadge(this, badgeId, new BadgeCallback<BadgeException>() {
                @Override
                public void onError(BadgeException be) {
                    showError(be.getTitle(), be.getMessage());
                }
            });
        } else {
            pushFragmentClearing(new BadgeModuleFragment(), "badge", clearStack);
        }
    }

    /**
     * The loading dialog is shown in onPreExecute before the background step, which waits 100 ms
     * and starts QrCodeActivity. The dialog is dismissed in onPostExecute.
     */
    public void openQrCode() {
        new BaseAsyncTask<Void, Void, Void>() {

            LoadingDialog loadingDialog;
            Intent intent;

            @Override
            protected void onPreExecute() {
                loadingDialog = LoadingDialog.newInstance(null, Application.getInstance().getString(R.string.loading));
                loadingDialog.show(getSupportFragmentManager(), null);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                intent = new Intent(GEMainActivity.this, QrCodeActivity.class);
                startActivity(intent);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadingDialog.dismiss();
            }
        }.executeTask();
    }

    // CONFI
    public void openConfiModule(boolean isModule, boolean clearStack) {
        pushFragmentClearing(ConfiFragment.newInstance(isModule), "confi", clearStack);
    }

    /**
     * The notification is parsed from the "key_notitication" extra and passed to EventSummaryData
     * for this event. A null parcel is ignored.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent.hasExtra("key_notitication")) {
            PushNotification pushNotification = intent.getParcelableExtra("key_notitication");
            if (pushNotification != null) {
                Timber.d("Activity launched with a notification: %s", pushNotification.toString());
                new EventSummaryData(getEventId()).handleNotification(pushNotification);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 1 from preferences restarts the event through SplashActivity with
        // clear-top, new-task and reorder-to-front flags after this activity finishes. Any other
        // result goes to the superclass.
        if (requestCode == getResources().getInteger(R.integer.requestcode_preferences) && resultCode == 1) {
            finish();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("key_event_id", getEventId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * No stack clearing here, and the tag is the module key, unlike the "notifcenter" tag used by
     * dispatchModule.
     */
    private void openNotificationCenter() {
        pushFragmentClearing(new NotificationCenterFragment(), EventSummaryData.getModuleKey(), false);
    }

    /**
     * A null vote shows nothing. Both buttons clear the action of the current intent, and only the
     * positive button submits the vote through VoteTask.
     */
    public void showVoteDialog(final Vote vote) {
        if (vote != null) {
            final CustomDialog dialog = CustomDialog.newInstance(vote.getTitle(),
                    String.format(getString(R.string.vote_confirm), vote.getTitle()));
            dialog.setPositiveButton(getString(R.string.ok), new DialogCallback() {

                @Override
                public void onClick(Dialog d) {
                    d.dismiss();
                    getIntent().setAction(null);
                    submitVote(vote);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogCallback() {
                @Override
                public void onClick(Dialog d) {
                    getIntent().setAction(null);
                    d.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "votedialog");
        }
    }

    private void submitVote(Vote vote) {
        new VoteTask(this).executeTask(vote);
    }

    @Override
    public void openMap(String moduleId, String mapId) {
        // The map id is recorded in the intent extras under "module_key" before the transaction.
        getIntent().putExtra("module_key", mapId);
        // Unlike pushFragment, this skips hiding the keyboard and sets no transition. The entry
        // and fragment share the tag "mapv", which getCurrentMapKey and the update helpers look
        // up. Any exception from the transaction is caught and leaves the current screen as it is.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("mapv");
            ft.replace(getContainerId(), MapViewerFragment.newInstanceForModule(moduleId, mapId), "mapv");
            ft.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onMapLoaded() {
        // Markers kept by MapModule are restored when a map loads. With both set the route is
        // computed without a loading dialog and with recompute false.
        startMarker = MapModule.getStartMarker();
        destinationMarker = MapModule.getDestinationMarker();
        if (startMarker != null && destinationMarker != null) {
            computeRoute(false);
        }
    }

    @Override
    public void setEndStep(MapMarker marker) {
        // Choosing a different destination clears the old marker's selection and the path steps
        // and stops viewer updates. Passing the same marker again skips this reset.
        if (destinationMarker != null && destinationMarker != marker) {
            destinationMarker.setSelectType(SelectType.NONE);
            if (pathSteps != null) {
                pathSteps.clear();
            }
            stopMapViewerUpdates();
        }
        // A null marker clears the destination, and routeIfReady then does nothing.
        destinationMarker = marker;
        if (destinationMarker != null) {
            destinationMarker.setSelectType(SelectType.DESTINATION);
        }
        routeIfReady();
    }

    @Override
    public void setStartStep(MapMarker marker) {
        // Mirrors setEndStep, except that a changed start restarts viewer updates instead of
        // stopping them.
        if (startMarker != null && startMarker != marker) {
            startMarker.setSelectType(SelectType.NONE);
            if (pathSteps != null) {
                pathSteps.clear();
            }
            startMapViewerUpdates();
        }
        startMarker = marker;
        if (startMarker != null) {
            startMarker.setSelectType(SelectType.START);
        }
        routeIfReady();
    }

    /**
     * Routing waits until both endpoints are chosen. It then goes through showRouteLoading, which
     * passes recompute true.
     */
    private void routeIfReady() {
        if (startMarker != null && destinationMarker != null) {
            showRouteLoading();
        }
    }

    @Override
    public void navigateToPrevious(MapMarker markerStep) {

        // newMapKey always holds the map id of the step before the one being checked. Example:
        // steps on maps [M1, M2, M3] with the marker on M2 open M1.
        String newMapKey = null;
        boolean doRefresh = false;
        // find the marker's map and grab the previous map key
        for (PathFindingStep step : pathSteps) {
            if (step.getMap().getId().equals(markerStep.getMapId())) {
                doRefresh = true;
                break;
            }
            newMapKey = step.getMap().getId();
        }
        // On the route's first map there is no previous one to open.
        if (doRefresh && newMapKey != null) {
            openMap(null, newMapKey);
        }
    }

    @Override
    public void navigateToNext(MapMarker markerStep) {
        String newMapKey = null;
        boolean doRefresh = false;
        // find the marker's map and grab the next map key
        for (int i = 0; i < pathSteps.size() - 1; i++) {
            PathFindingStep step = pathSteps.get(i);
            if (step.getMap().getId().equals(markerStep.getMapId())) {
                // grab the next one
                newMapKey = pathSteps.get(i + 1).getMap().getId();
                doRefresh = true;
            }
        }
        if (doRefresh) {
            openMap(null, newMapKey);
        }
    }


    /**
     * The dialog is shown under "loadingdialog" and cannot be cancelled before the route
     * computation starts.
     */
    public void showRouteLoading() {
        loadingDialog = LoadingDialog.newInstance(null, getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
        computeRoute(true);

    }

    /**
     * Returns the first step whose map id equals the key, or null when there are no steps or none
     * match.
     */
    @Override
    public PathFindingStep getPathFindingStep(String mapKey) {
        if (pathSteps != null) {
            for (PathFindingStep step : pathSteps) {
                if (step.getMap().getId().equals(mapKey)) {
                    return step;
                }
            }
        }
        return null;
    }

    @Override
    public MapMarker getStartStep() {
        return startMarker;
    }

    @Override
    public MapMarker getEndStep() {
        return destinationMarker;
    }


    @Override
    public void setFlipped(String key, boolean flipped) {
        // The map is created on first use. isFlipped reports false for unknown keys or null
        // values.
        if (booleanStates == null) {
            booleanStates = new HashMap<String, Boolean>();
        }
        booleanStates.put(key, flipped);
    }

    @Override
    public boolean isFlipped(String key) {
        return booleanStates == null ? false : BooleanUtils.isTrue(booleanStates.get(key));
    }

    /**
     * Both markers must be non-null, because their ref ids are read for analytics. This activity
     * is registered as the request's callback, and the route runs through RouteTask.
     */
    private void computeRoute(boolean recompute) {
        Analytics.getInstance().trackRoute(getEventId(), startMarker.getRefId().toString(), destinationMarker.getRefId().toString());
        RouteRequest routeRequest = new RouteRequest(recompute, startMarker, destinationMarker);
        routeRequest.setCallback(this);
        new RouteTask(this, routeRequest).start();
    }


    private void postMapRefresh() {
        // Posting to the main looper keeps the fragment transaction on the UI thread, whichever
        // thread calls setPathSteps.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String mapKey = getCurrentMapKey();

                // show the first map of the route when the current one is not part of it
                if (mapKey == null || getPathFindingStep(mapKey) == null) {
                    if (pathSteps != null && !pathSteps.isEmpty()) {
                        openMap(null, pathSteps.get(0).getMap().getId());
                    }
                }
            }
        });

    }

    /**
     * Reads the "module_key" argument of the fragment tagged "mapv", or returns null when no map
     * viewer is present.
     */
    private String getCurrentMapKey() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mapv");
        return fragment == null ? null : fragment.getArguments().getString("module_key");
    }

    private void startMapViewerUpdates() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mapv");
        if (fragment != null) {
            ((MapViewerFragment) fragment).startMapUpdates();
        }
    }

    private void stopMapViewerUpdates() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mapv");
        if (fragment != null) {
            ((MapViewerFragment) fragment).stopMapUpdates();
        }
    }


    /**
     * Expects a map viewer to be present and a start marker to be set. If the viewer shows a
     * different map, the start marker's map opens; otherwise the viewer reloads the path on the
     * main thread.
     */
    private void syncMapToRoute() {
        if (!getCurrentMapKey().equals(startMarker.getMapId())) {
            openMap(null, startMarker.getMapId());
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("mapv");
            if (fragment != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MapViewerFragment) fragment).loadPathFinding();
                    }
                });
            }
        }
    }


    @Override
    public void setPathSteps(ArrayList<PathFindingStep> pathSteps, boolean reroute) {
        // The steps are stored before the refresh is posted, because the posted check reads them.
        // With reroute the map is also moved to the start marker's map.
        this.pathSteps = pathSteps;
        postMapRefresh();
        if (reroute) {
            syncMapToRoute();
        }
    }

    final void startInitUpdate() {
        // trigger a new update
        final Intent intent = new Intent(this, MultipleInitUpdateIntentService.class);
        // The Application's current event id is sent, and "key_isinit" false marks this as an
        // update run.
        intent.putExtra("key_event_id", Application.getInstance().getCurrentEventId());
        intent.putExtra("key_isinit", false);
        startService(intent);
    }


// remote dispatch

    @Override
    public boolean openLnsDetails(long eventId, String moduleKey, String lnsUuid) {
        // Remote requests are refused (false) while the activity is not in the foreground.
        boolean requestManaged = false;
        if (isInForeground()) {
            // Another event's entity is shown in that event's main screen, as its lists are.
            if (eventId != getEventId()) {
                LnsDispatcher dispatcher = new LnsDispatcher(this, eventId);
                dispatcher.setFromRemote(true);
                dispatcher.setModuleKey(moduleKey);
                requestManaged = dispatcher.open(lnsUuid);
            } else {
                // The entity is loaded by uuid from this event's DAO session and shown under
                // "lns_det".
                showFragment(LnsDetailsFragment.newInstance(Application.getInstance().getDaoSession(getEventId()).getLnsEntityDao().load(lnsUuid)), "lns_det");
                requestManaged = true;
            }
        }
        return requestManaged;
    }

    @Override
    public boolean openLnsListForEvent(long eventId, String moduleKey, String categoryKey, String searchQuery) {
        boolean requestManaged = false;
        if (isInForeground()) {
            // Another event goes through LnsDispatcher, flagged as remote. The same event shows a
            // search list under "lns_list", a different tag from openLnsList's "lns".
            if (eventId != getEventId()) {
                LnsDispatcher dispatcher = new LnsDispatcher(this, eventId);
                dispatcher.setFromRemote(true);
                dispatcher.setModuleKey(moduleKey);
                requestManaged = dispatcher.dispatch(categoryKey, searchQuery);
            } else {
                showFragment(LnsListFragment.newSearchInstance(moduleKey, categoryKey, null, false, false, searchQuery), "lns_list");
                requestManaged = true;
            }
        }
        return requestManaged;
    }

    @Override
    public boolean openLocationDetails(long eventId, String moduleKey, String mapId, float longitude, float latitude) {
        // Unlike the LNS methods, every event id, the current one included, goes through
        // LocationDispatcher.
        boolean requestManaged = false;
        if (isInForeground()) {
            LocationDispatcher dispatcher = new LocationDispatcher(this, eventId);
            dispatcher.setFromRemote(true);
            dispatcher.setModuleKey(moduleKey);
            requestManaged = dispatcher.dispatch(mapId, longitude, latitude);
        }
        return requestManaged;
    }


// Activity events

    private LoaderCallbacks<EventSummary> loaderCallbacks = new LoaderCallbacks<EventSummary>() {

        @Override
        public EventSummaryLoader onCreateLoader(int id, Bundle args) {
            // The loader is built for this activity's event id. onResume and
            // NotificationsRefreshEvent use the same loader id, so they reuse this loader.
            return new EventSummaryLoader(GEMainActivity.this, getEventId());
        }

        @Override
        public void onLoadFinished(Loader<EventSummary> loader, EventSummary data) {
            handleLoadFinished(loader, data);
        }

        public void handleLoadFinished(Loader<EventSummary> loader, EventSummary data) {

        }

        @Override
        public void onLoaderReset(Loader<EventSummary> loader) {
        }
    };

    @SuppressWarnings("unused")
    public void onEventMainThread(final SyncEvent syncEvent) {
        // Only the current event is considered. The update starts at once when "prefs_sync" is
        // "2", or when it is "1" and Wi-Fi is connected. Any other value, including "1" without
        // Wi-Fi, asks the user first.
        if (syncEvent.eventId == Application.getInstance().getCurrentEventId()) {
            String pref = Application.getInstance().getPreferences().getString(
                    "prefs_sync", "2");
            if (!pref.equals("2")
                    && (!pref.equals("1") || !NetworkUtils
                    .isWifiConnected())) {
                // wait for user feedback
                CustomDialog customDialog = DialogFactory.createUpdateDialog(syncEvent);
                customDialog.setPositiveListener(new DialogCallback() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        startInitUpdate();
                    }
                });

                customDialog.setNegativeListener(new DialogCallback() {

                    @Override
                    public void onClick(Dialog dialog) {
                        // Cancelling tells the current fragment about it, but only when that
                        // fragment is a GESyncFragment.
                        if (GEMainActivity.this.getCurrentFragment() instanceof GESyncFragment) {
                            ((GESyncFragment) getCurrentFragment()).onCancelSync();
                        }
                        dialog.dismiss();
                    }
                });
                customDialog.show(getSupportFragmentManager(), "update_dialog");

            } else {
                startInitUpdate();
            }

        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NetworkErrorEvent event) {
        // At most one network error dialog is kept, found by its tag. A second error re-applies
        // DialogFactory to the existing dialog instead of stacking another.
        CustomDialog dialog = (CustomDialog) getSupportFragmentManager().findFragmentByTag("error_network_dialog");
        if (dialog == null) {
            DialogFactory.createNetworkErrorDialog(event.title, event.message).show(getSupportFragmentManager(), "error_network_dialog");
        } else {
            DialogFactory.restoreNetworkErrorDialog(dialog);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ErrorMessageEvent event) {
        showError(event.title, event.message);
    }

    /** A screen asked for by an action or a my-visit item (notes, a module's favourites). */
    @SuppressWarnings("unused")
    public void onEventMainThread(PushFragmentEvent event) {
        pushFragment(event.fragment, event.tag);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NotificationsRefreshEvent event) {
        // The unread count reloads only for this activity's event, through the same loader as in
        // onResume.
        if (event.eventId == getEventId()) {
            getSupportLoaderManager().initLoader(R.id.loader_notifications_unread2, null, loaderCallbacks).forceLoad();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(InitStartedEvent event) {
        // bringToFront keeps the indeterminate progress bar above the fragment container while the
        // event's init runs.
        if (event.getEventId() == getEventId()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            progressBar.setIndeterminate(true);
        }
    }


    public void onEventMainThread(DesignEvent event) {
        if (event.getEventId() == getEventId()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(InitSucceededEvent event) {
        if (event.getEventId() == getEventId()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the init and report handlers, this has no event id check. Every reset hides the
     * progress bar and triggers resetAndDownload.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ResetFinishedEvent event) {
        progressBar.setVisibility(View.GONE);
        resetAndDownload();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ResetStartedEvent event) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        progressBar.setIndeterminate(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReportStartEvent event) {
        // Report start, end and failure only touch the progress bar for this activity's event.
        if (getEventId() == event.getEventId()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            progressBar.setIndeterminate(true);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReportEndEvent event) {
        if (getEventId() == event.getEventId()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReportFailEvent event) {
        if (getEventId() == event.getEventId()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlanLaunchEvent event) {
        // No event id check. The map viewer opens for the plan and entity carried by the event and
        // is pushed under "mapv".
        pushFragment(MapViewerFragment.newInstanceWithExhibitors(event.getModuleId(), event.getPlan().getId(), event.getEntity().getId()), "mapv");
    }
}
