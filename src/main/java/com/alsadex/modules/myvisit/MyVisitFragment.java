/*
 * Shows the rows of the event's visit: one per visit module from LnsRepository, then a notes row,
 * then a map row when the event has a map module. Attaching queues a prioritized SendMyVisitTask
 * and starts UploadTaskService, and refreshDataModel builds the first SectionAdapter, which
 * onLoadResult sets on the list. Later resumes, one activity result and VisitReloadEvent rebuild
 * the rows on a worker thread and pass them to the adapter on the UI thread, but only while the
 * fragment is resumed. Login events drive a loading dialog and a badge dialog held by the child
 * fragment manager, and the options menu can open MyReportFragment.
 */
package com.alsadex.modules.myvisit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsadex.common.events.VisitReloadEvent;
import com.alsadex.common.ui.dialogs.LoadingDialog;
import com.alsadex.common.upload.SendMyVisitTask;
import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.LnsRepository;
import com.alsadex.lns.MapModule;
import com.alsadex.lns.MyVisitModule;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.VisitSettings;
import com.alsadex.models.LnsModule;
import com.alsadex.models.Visit;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.analytics.tracking.AnalyticsTracker;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.myvisit.items.LnsModuleItem;
import com.alsadex.modules.myvisit.items.MapItem;
import com.alsadex.modules.myvisit.items.NotesItem;
import com.alsadex.modules.myvisit.items.SectionAdapter;
import com.alsadex.modules.myvisit.items.VisitItem;
import com.alsadex.modules.myvisit.report.MyReportFragment;
import com.alsadex.services.LoginErrorEvent;
import com.alsadex.services.LoginStartedEvent;
import com.alsadex.services.LoginSucceededEvent;
import com.alsadex.services.UploadTaskService;
import com.alsadex.utils.CollectionUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

public class MyVisitFragment extends GEBasicFragment<BaseModule, LnsAdapterFlags> implements AdapterView.OnItemClickListener {
    private ListView listView;
    private View emptyView;
    /**
     * Null until refreshDataModel builds it; background reloads only update it once it exists.
     */
    SectionAdapter sectionAdapter;

    /**
     * Cached by getVisit on the first lookup that finds a visit; a null result is looked up again
     * on the next call.
     */
    private Visit visit;

    private boolean skipNextResume;

    /**
     * True between onResume and onPause, and read on the UI thread to decide whether a background
     * reload may update the adapter.
     */
    boolean isResumed;

    @Override
    public LnsAdapterFlags createPresenter() {
        return getVisitSettings();
    }

    @Override
    public BaseModule createDataModel() {
        return getVisitRepository();
    }

    public static MyVisitFragment newInstance() {
        final MyVisitFragment fragment = new MyVisitFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // the sync starts here, so the first resume after attaching skips the reload
        skipNextResume = true;
        super.onAttach(activity);
        // Runs after super.onAttach, and each attach queues one prioritized SendMyVisitTask for
        // this event id and starts the upload service.
        syncOnAttach(activity);
    }

    private void syncOnAttach(Context context) {

        UploadTasksManager.getInstance().prioritizeTask(
                new SendMyVisitTask(getEventId()));
        UploadTaskService.start(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();

    }

    @Override
    protected boolean usesActionBar() {
        return true;
    }

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    /**
     * Loads the visit from MyVisitModule for the current event id on first use and keeps it.
     * getTitleKey and onInitialize both call it, and both handle a null visit.
     */
    public Visit getVisit() {
        if (visit == null) {
            visit = ((MyVisitModule) getDataModel()).getVisit(getEventId());
        }

        return visit;
    }

    @Override
    protected String getTitleKey() {
        // When the event has no visit, the title falls back to an empty string.
        return getVisit() == null ? "" : getVisit().getName();
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        listView = (ListView) rootView.findViewById(R.id.listView_list);
        emptyView = rootView.findViewById(android.R.id.empty);
    }

    /**
     * Builds the rows in display order: one per visit module, then notes, then the map row only
     * when the event has a map module. It wraps them in a new SectionAdapter. The adapter field is
     * the real output, and the returned object is always null.
     */
    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        final List<VisitItem> items = new ArrayList<VisitItem>();

        MyVisitModule.getInstance();
        VisitSettings displayConfig = VisitSettings.getInstance();
        addModuleItems(items, getEventId());

        VisitItem notesItem = new NotesItem(getActivity(), getPresenter());
        items.add(notesItem);

        if (MapModule.hasMapModule(getEventId())) {
            VisitItem mapsItem = new MapItem(getActivity(), getFragmentManager(), getPresenter());
            items.add(mapsItem);
        }

        sectionAdapter = new SectionAdapter(getActivity(), items, displayConfig);

        return null;
    }

    /**
     * Appends one LnsModuleItem per module returned for the event; a null or empty module list
     * adds nothing.
     */
    private void addModuleItems(final List<VisitItem> items, final long eventId) {
        // Put the modules to the list
        LnsRepository lnsRepository = new LnsRepository(
                eventId, null);
        List<LnsModule> modules = lnsRepository.getVisitModules();
        if (!CollectionUtils.isEmpty(modules)) {
            for (LnsModule module : modules) {
                LnsModuleItem moduleItem = new LnsModuleItem(eventId, module);
                items.add(moduleItem);
            }
        }
    }

    /**
     * Rebuilds the same rows as refreshDataModel on a new thread, so the module queries and
     * favourite counts stay off the UI thread, then posts the list to the activity's UI thread.
     * Each call starts its own thread, so when reloads overlap each one posts its list and the
     * last to arrive replaces the others.
     */
    private void loadVisitItems() {
        // Read here: the fragment may be detached by the time the worker runs.
        final Activity activity = getActivity();
        final long eventId = getEventId();

        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<VisitItem> items = new ArrayList<VisitItem>();
                addModuleItems(items, eventId);
                VisitItem notesItem = new NotesItem(activity, getPresenter());
                items.add(notesItem);

                if (MapModule.hasMapModule(eventId)) {
                    VisitItem mapsItem = new MapItem(activity, getFragmentManager(), getPresenter());
                    items.add(mapsItem);
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked on the UI thread, where onPause also runs, so a fragment that is
                        // paused when the post runs never receives the list, and neither does one
                        // that has no adapter yet.
                        if (isResumed && sectionAdapter != null) {
                            sectionAdapter.setItems(items);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onLoadResult(Object result) {
        super.onLoadResult(result);

        // Binds whatever adapter refreshDataModel last built, and the empty view shows when that
        // adapter has no rows.
        listView.setAdapter(sectionAdapter);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (((MyVisitModule) getDataModel()).isReportEnabled()) {
            // The report item is added only when the module enables reports, and its icon is the
            // dark or light variant chosen by the host GEBaseActivity's theme.
            menu.add(0, R.id.menu_repport, 0, R.string.send_report).setIcon(
                    ((GEBaseActivity) (getActivity())).chooseByTheme(
                            R.drawable.ic_action_send_holo_dark, R.drawable.ic_action_send_holo_light)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_IF_ROOM
                            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            // The report item is consumed here; every other item goes to the base class.
            case R.id.menu_repport:
                openReport();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    private void openReport() {
        MyReportFragment reportFragment = new MyReportFragment();
        ((GEMainActivity) getActivity()).pushFragment(reportFragment,
                "repport");
    }

    public VisitSettings getVisitSettings() {
        return VisitSettings.getInstance();
    }

    public MyVisitModule getVisitRepository() {
        return MyVisitModule.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_layout;
    }

    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();
        // Clearing the flag means only that one resume is skipped, and every later resume reloads
        // the rows in the background.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            loadVisitItems();
        }
    }

    @Override
    public void onPause() {
        // Cleared before super, so any reload list posted afterward is discarded.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // pos indexes the adapter's current list, and each row runs its own action through
        // execute.
        sectionAdapter.getItemAt(pos).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this one request and result code pair triggers a reload, and every result is still
        // passed to super.
        if (requestCode == 0 && resultCode == 2) {
            loadVisitItems();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // track visit
        Analytics.getInstance().trackVisit(getEventId(), getVisit() == null ? null : getVisit().getId());
        AnalyticsTracker.getInstance(getActivity()).trackPage("2", "Accueil_Myvisit");
    }

    public void dismissBadgeDialog() {
        DialogFragment dia = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialog_badge");
        if (dia != null) {
            dia.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        // Finds the dialog by the same tag that showLoadingDialog uses, and does nothing when that
        // dialog is not showing.
        DialogFragment dia = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialog_loading");
        if (dia != null) {
            dia.dismiss();
        }
    }

    public void showLoadingDialog() {

        LoadingDialog dialog = LoadingDialog.newInstance(null, getString(R.string.loading));
        dialog.show(getChildFragmentManager(), "dialog_loading");
    }

    /**
     * Login event handlers ignore events for other event ids. An error or a success closes both
     * the badge and loading dialogs, while a started login closes the badge dialog and shows the
     * loading dialog.
     */
    public void onEventMainThread(LoginErrorEvent event) {
        if (getEventId() == event.getEventId()) {
            dismissBadgeDialog();
            dismissLoadingDialog();
        }
    }

    public void onEventMainThread(LoginSucceededEvent event) {
        if (getEventId() == event.getEventId()) {
            dismissLoadingDialog();
            dismissBadgeDialog();
        }
    }

    public void onEventMainThread(LoginStartedEvent event) {
        if (getEventId() == event.getEventId()) {
            dismissBadgeDialog();
            showLoadingDialog();
        }
    }

    /**
     * A reload event for this event id rebuilds the rows in the background, as a later resume
     * does.
     */
    public void onEventMainThread(VisitReloadEvent event) {
        if (getEventId() == event.getEventId()) {
            loadVisitItems();
        }
    }
}
