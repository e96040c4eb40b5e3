/*
 * Shows one entity in detail: a header view, a list of its fields, a bottom action bar, an options
 * menu built from menu actions and, when the module enables it, a social bar panel. bindViews
 * finds the views and creates the social bar. onLoadResult then takes the field list as data,
 * builds the adapter, binds the header and bottom actions, scrolls to a requested field and starts
 * the social refresh service. Changes in header height become a top margin passed to the adapter.
 * Methods named onEventMainThread take EventBus events to mark or annotate selected text, reload
 * fields after data changes, update favourites and social state, open web or map views and scroll
 * to chosen sections.
 */
package com.alsadex.modules.lns.details;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.events.annotation.AnnotationSelectionEvent;
import com.alsadex.common.events.layout.TopMarginEvent;
import com.alsadex.common.events.navigation.OpenMapEvent;
import com.alsadex.common.events.navigation.WebViewEvent;
import com.alsadex.common.events.refresh.DataRefreshEvent;
import com.alsadex.common.events.social.ShareRequestEvent;
import com.alsadex.common.events.social.SocialUpdateEvent;
import com.alsadex.common.ui.dialogs.WebViewDialog;
import com.alsadex.common.ui.dialogs.lns.AnnotationNoteDialog;
import com.alsadex.common.ui.socialbar.SocialBarView;
import com.alsadex.lns.LnsRepository;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.LnsHeaderTheme;
import com.alsadex.entities.Coordinate;
import de.greenrobot.event.EventBus;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsSection;
import com.alsadex.models.LnsSettings;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.lns.AnnotationFactory;
import com.alsadex.modules.lns.FavoritesChangedEvent;
import com.alsadex.modules.lns.MapViewActivity;
import com.alsadex.modules.lns.details.actions.LnsActionHandler;
import com.alsadex.modules.lns.details.actions.SectionSelectedEvent;
import com.alsadex.modules.lns.details.actions.TableOfContentsAction;
import com.alsadex.modules.lns.details.adapters.LnsBaseAdapter;
import com.alsadex.modules.lns.details.ui.BottomBarView;
import com.alsadex.modules.lns.details.ui.LnsHeaderSizeListener;
import com.alsadex.modules.lns.details.ui.LnsHeaderView;
import com.alsadex.modules.lns.details.ui.QuickReturnStickyListView;
import com.alsadex.services.social.RefreshSocialService;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.Notifier;
import com.devspark.appmsg.AppMsg;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class LnsDetailsFragment extends BaseLnsDetailsFragment implements AbsListView.OnScrollListener {

    /**
     * Created in setupActionBar. The scroll callbacks below forward to it.
     */
    private LnsScrollListener scrollListener;

    protected QuickReturnStickyListView listView;
    protected LnsBaseAdapter adapter;

    protected LnsHeaderView headerView;
    protected BottomBarView bottomBar;

    /**
     * The last header height that was applied. setTopMargin compares against it to skip needless
     * adapter redraws.
     */
    private int topMargin;

    private SocialBarView socialBar;

    /**
     * The bundle must carry a non-empty "key_lns_module_id", or onCreate throws.
     */
    public static LnsDetailsFragment newInstance(Bundle args) {
        LnsDetailsFragment fragment = new LnsDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Social bar values come from the module's settings. Without settings the bar is off and its
     * params are null. No field is preselected.
     */
    public static LnsDetailsFragment newInstance(LnsEntity entity) {
        boolean socialBarActivated = false;
        String socialBarFlags = null;
        LnsSettings lnsSettings = entity.getLnsModule().getLnsSettings();
        if (lnsSettings != null) {
            socialBarActivated = BooleanUtils.isTrue(lnsSettings.getSocialBarActivated());
            socialBarFlags = lnsSettings.getSocialBarParams();
        }
        return newInstance(createArguments(entity.getIdModule(), entity.getId(), null, socialBarActivated, socialBarFlags));
    }

    private static Bundle createArguments(String moduleId, String entityId, Long fieldId, boolean socialBarActivated, String socialBarFlags) {
        // Entries built this way are never marked as coming from a QR code or NFC.
        return createArguments(moduleId, entityId, fieldId, socialBarActivated, socialBarFlags, false, false);
    }

    private static Bundle createArguments(String moduleId, String entityId, Long fieldId, boolean socialBarActivated, String socialBarFlags, boolean fromQrCode, boolean fromNfc) {
        Bundle args = new Bundle();
        args.putString("key_lns_module_id", moduleId);
        args.putString("key_entity_id", entityId);
        // A null field id is stored as 0, so getFieldIdArgument returns 0 rather than null for
        // bundles built here.
        args.putLong("key_field_id", fieldId == null ? 0 : fieldId);
        args.putBoolean("key_socialbar_activated", socialBarActivated);
        args.putString("key_socialbar_params", socialBarFlags);
        args.putBoolean("key_qrcode", fromQrCode);
        args.putBoolean("key_nfc", fromNfc);
        return args;
    }

    @Override
    public LnsAdapterFlags createPresenter() {
        return createTheme();
    }

    @Override
    protected String getTitleKey() {
        // An empty key replaces the base class's module name as the title.
        return "";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        listView = (QuickReturnStickyListView) view.findViewById(R.id.listview_lns_details);

        headerView = (LnsHeaderView) view.findViewById(R.id.lns_details_header_view);
        // Each header resize turns the header's current height into the top margin that
        // setTopMargin hands to the adapter.
        headerView.setOnSizeChangedInterface(new LnsHeaderSizeListener() {
            @Override
            public void onSizeChanged(LnsHeaderView query, int w, int h, int oldw, int oldh) {
                int margin = headerView.getHeight();
                setTopMargin(margin);
            }
        });
        headerView.setVisibility(View.VISIBLE);

        // Setting both divider and height removes row separators completely.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The social bar exists only under this condition. The later uses either test for null or
        // check the same condition.
        if (isSocialBarActivated()) {
            socialBar = new SocialBarView((ActionBarActivity) getActivity(), getPresenter(), view.findViewById(R.id.slidinguppanellayout), getEventId(), getModuleId(), getEntityId());
        }
        bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Clears the adapter's field data when the fragment is destroyed.
            adapter.setNewData(null);
        }
    }

    @Override
    public LnsHeaderTheme createTheme() {
        // The header drawable is decided when it is requested, so the entity must be loadable by
        // then.
        return (new LnsHeaderTheme(getModuleId()) {
            @Override
            public Drawable getHeaderDrawable() {
                // With no header image the header stays transparent. Otherwise a top-to-bottom
                // gradient fades from white (light theme) or black at alpha 0x77, about 47%
                // opaque, to fully transparent.
                if (TextUtils.isEmpty(getEntity().getHeaderImage())) {
                    return ContextCompat.getDrawable(getActivity(), R.drawable.transparent);
                } else {
                    boolean lightTheme = ((GEBaseActivity) getRootFragment().getActivity()).isLightTheme();
                    return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{lightTheme ? 0x77ffffff : 0x77000000, 0});
                }
            }
        });
    }

    @Override
    protected boolean usesActionBar() {
        // Only modules of type "info" use the action bar.
        return "info".equals(getModule().getType());
    }

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        // Back first closes the social bar's comments when they are open.
        boolean expanded = socialBar != null ? socialBar.isExpanded() : false;
        if (expanded) {
            socialBar.onPause();
        }
        return expanded;
    }

    @Override
    protected AdapterView getAdapterView() {
        return listView;
    }

    @Override
    public int getLayoutId() {
        // The layout must match the social bar choice, because bindViews looks up
        // R.id.slidinguppanellayout only in the social bar case.
        return isSocialBarActivated() ? R.layout.lns_details_socialbar_layout : R.layout.lns_details_layout;
    }

    protected Long getFieldIdArgument() {
        // Returns null only when the key is absent.
        return getArguments().containsKey("key_field_id") ? getArguments().getLong("key_field_id") : null;
    }

    @Override
    protected int getActionBarHeight() {
        return 0;
    }

    @Override
    protected void onLoadResult(Object data) {
        List<LnsField> list = (List<LnsField>)data;

        // The adapter is told whether the module structure has a stabilo action, together with the
        // entity and the theme.
        adapter = new LnsBaseAdapter(getActivity(), list, ((LnsRepository) getDataModel()).hasStabiloAction(getModule().getIdStructure()), getEntity(), getPresenter());
        headerView.bind(getPresenter(), getEntity(), headerActions, ((ActionBarActivity) getActivity()).getSupportActionBar(), getModule().getType());

        headerView.setVisibility(View.VISIBLE);

        listView.setAdapter(adapter);
        // scrollToField runs after the stored position is restored, and only when there are rows
        // to scroll to.
        restoreListPosition(listView);
        if (adapter.getCount() > 0) {
            scrollToField(getFieldIdArgument());
        }

        // Update options menu
        if (!CollectionUtils.isEmpty(menuActionModels)) {
            // Rebuilds the menu so that onCreateOptionsMenu sees the menu actions loaded just now.
            getActivity().invalidateOptionsMenu();
        }

        // bottomActions may be null when no bottom actions are configured.
        bottomBar.setActions(bottomActions);

        if (isSocialBarActivated()) {
            // This relies on bindViews having created socialBar under the same condition.
            socialBar.setFlags(getSocialBarFlags());
            if (!CollectionUtils.isEmpty(comments)) {
                socialBar.setComments(comments);
            }
            // Started on every load so that social data for this entity is fetched again.
            RefreshSocialService.start(getActivity(), getEventId(), getModuleId(), getEntityId());
        }

        listView.setVisibility(View.VISIBLE);

        // The base class is called only after the views are filled and shown.
        super.onLoadResult(data);
    }

    /**
     * Stores a marked span over the current text selection. The entity's visit is created first
     * because the note needs its id.
     */
    private void addAnnotation(AnnotationSelectionEvent event, String text, LnsField field) {
        if (getEntity() != null) {
            createVisitIfNeeded();

            TextView textView = event.textView;
            Spannable spannable = (Spannable) textView.getText();
            MvLnsAnnotationNote annotation = new MvLnsAnnotationNote(AnnotationFactory.newNoteId());
            annotation.setFieldId(field.getId());
            annotation.setVisitId(entity.getSingleVisit().getId());
            // mode 1 marks a highlighter (stabilo) annotation
            annotation.setStabilo(event.mode == 1);
            annotation.setOffsetStart(textView.getSelectionStart());
            // Example: a selection from 10 to 15 stores offset 10, the five selected characters
            // and a length of 5.
            annotation.setText(spannable.subSequence(textView.getSelectionStart(), textView.getSelectionEnd()).toString());
            annotation.setLength(annotation.getText().length());
            annotation.setNote(text);
            annotation.setTimestamp(System.currentTimeMillis());
            // INCLUSIVE_INCLUSIVE lets the span grow when text is inserted at either of its ends.
            spannable.setSpan(AnnotationFactory.createSpan(annotation.getStabilo(), annotation), textView.getSelectionStart(), textView.getSelectionEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // insertOrReplace writes the note at once, with no dialog.
            Application.getInstance().getCurrentDaoSession().getMvLnsAnnotationNoteDao().insertOrReplace(annotation);
            // This fragment also handles DataRefreshEvent, which reloads the entity and the
            // visible fields.
            EventBus.getDefault().post(new DataRefreshEvent());

            // Analytics counts highlighter marks and notes separately.
            if (Boolean.TRUE.equals(annotation.getStabilo())) {
                Analytics.getInstance().trackStabilo(getEventId(), getEntityId());
            } else {
                Analytics.getInstance().trackNote(getEventId(), getEntityId());
            }
        }
    }

    private void createVisitIfNeeded() {
        if (getEntity() != null) {
            entity.createVisitIfNeeded();
        }
    }

    /**
     * Unlike addAnnotation, this neither stores the note nor adds a span. It builds the note from
     * the selection, gives it no id, and hands it to AnnotationNoteDialog.
     */
    public void addNote(AnnotationSelectionEvent event) {
        String noteText = event.textView.getText().subSequence(event.textView.getSelectionStart(), event.textView.getSelectionEnd()).toString();
        MvLnsAnnotationNote annotationNote = new MvLnsAnnotationNote();
        annotationNote.setFieldId(event.field.getId());
        createVisitIfNeeded();
        annotationNote.setVisitId(entity.getSingleVisit().getId());
        annotationNote.setStabilo(false);
        annotationNote.setLength(noteText.length());
        annotationNote.setText(noteText);
        annotationNote.setOffsetStart(event.textView.getSelectionStart());
        annotationNote.setTimestamp(System.currentTimeMillis());
        showNoteDialog(annotationNote);
    }

    private void showNoteDialog(MvLnsAnnotationNote note) {
        AnnotationNoteDialog dialog = AnnotationNoteDialog.newInstance(note);
        dialog.show(getFragmentManager(), "tag_annotationnotedialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every branch adds exactly one top-level entry and increments i. An item's id is
        // therefore its index in menuActions, which onOptionsItemSelected relies on. Example:
        // actions [A, B with submenu, C] get ids 0, 1, 2. The action's prio sets the menu order.
        if (menuActions != null) {
            int i = 0;
            for (LnsActionHandler menuAction : menuActions) {
                if (menuAction instanceof TableOfContentsAction) {
                    ((TableOfContentsAction)menuAction).populateMenu(menu, i);
                    i++;
                } else if (menuAction.hasSubMenu()){
                    SubMenu subMenu = menu.addSubMenu(Menu.NONE, i, menuAction.getLnsAction().getPrio(), menuAction.getTitle());
                    MenuItem mi = subMenu.getItem();
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menuAction.populateSubMenu(subMenu);
                    i++;
                } else {
                    MenuItem item = menu.add(Menu.NONE, i, menuAction.getLnsAction().getPrio(), menuAction.getTitle());
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    i++;
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An id outside the list, or a submenu parent, falls through to the base class. Only plain
        // actions run here.
        if (menuActions != null && !menuActions.isEmpty() && item.getItemId() >= 0 && item.getItemId() < menuActions.size()) {
            LnsActionHandler action = menuActions.get(item.getItemId());
            if (action != null && !action.hasSubMenu()) {
                action.execute();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTopMargin(int topMargin) {
        // Equal values are ignored, so repeated resize callbacks do not redraw the list.
        if (getTopMargin() != topMargin) {
            this.topMargin = topMargin;
            if (adapter != null) {
                adapter.setCurrentTopMargin(getTopMargin());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public int getTopMargin() {
        return topMargin;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();

        // On phones the list's actions take the theme's background color.
        if (!DeviceUtils.isTablet()) {
            listView.setActionsColor(getPresenter().getBackgroundColor());
        }

        // The social bar exists here because bindViews created it under the same condition.
        if (isSocialBarActivated()) {
            socialBar.applyTheme(getPresenter(), ((GEBaseActivity)getActivity()).isLightTheme());
        }
    }

    @Override
    public void onResume() {
        // The social bar resumes before the base class and pauses after it.
        if (socialBar != null) {
            socialBar.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (socialBar != null) {
            socialBar.onPause();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        scrollListener = new LnsScrollListener(this);
        // Headers scroll with their rows instead of sticking. Scroll events go to
        // LnsScrollListener.
        listView.setAreHeadersSticky(false);
        listView.setOnScrollListener(scrollListener);
    }

    private void scrollToField(Long fieldId) {
        if (fieldId != null) {
            // A negative position means the field is not in the list, and no scroll happens.
            int position = adapter.getFieldPositionForField(fieldId);
            if (position >= 0) {
                // The row is placed below the action bar and the header's actions. Example: 168 px
                // + 120 px puts it 288 px from the top.
                int height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
                listView.scrollToPositionWithOffset(position, height + headerView.getActionsHeight());
                listView.setSelected(false);
            }
        }
    }

    private void scrollToSection(LnsSection section) {
        // Uses the same offset as scrollToField, but the target is the section's first field.
        final int position = adapter.getFieldPositionForSection(section);
        final int abHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        listView.scrollToPositionWithOffset(position, abHeight  + headerView.getActionsHeight());
        listView.setSelected(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void onEventMainThread(AnnotationSelectionEvent event) {
        // Mode 1 stores a highlighter mark immediately. Any other mode opens the note dialog.
        if (event.mode == 1) {
            addAnnotation(event, null, event.field);
        } else {
            addNote(event);
        }
    }

    public void onEventMainThread(TopMarginEvent event) {
        setTopMargin(event.topMargin);
    }

    public void onEventMainThread(DataRefreshEvent event) {
        // The entity is refreshed and its cached field list reset before the adapter gets the
        // newly visible fields.
        entity.refresh();
        entity.resetLnsFieldList();
        adapter.setNewData(((LnsRepository) getDataModel()).findVisibleFields(getEntityId(), getModule()));
    }

    public void onEventMainThread(FavoritesChangedEvent e) {
        // Favourite state can appear in the header, the bottom bar and the options menu, so all
        // three are refreshed.
        headerView.refreshAction("fav");
        bottomBar.refreshAction("fav");
        getActivity().invalidateOptionsMenu();
    }

    public void onEventMainThread(WebViewEvent event) {
        // A null URL is passed on as null instead of being converted to text.
        WebViewDialog dialog = WebViewDialog.newInstance(event.title, (event.url == null ? null : event.url.toString()));
        dialog.show(getFragmentManager(), "webviewdialog");
    }

    public void onEventMainThread(SocialUpdateEvent event) {
        // Social updates for other entities are ignored.
        if (matchesEntity(event.eventId, event.moduleId, event.entityId)) {
            socialBar.update(event);
        }
    }

    public void onEventMainThread(ShareRequestEvent requestEvent) {
        // Only requests for this event are handled. The notice attaches to the social panel while
        // it is expanded and is otherwise shown normally.
        if (requestEvent.getEventId() == getEventId()) {
            AppMsg notice = Notifier.create(getActivity(), null);
            if (socialBar != null && socialBar.isExpanded()) {
                socialBar.attachOverlay(notice);
            } else {
                Notifier.show(notice);
            }
            if (socialBar != null) {
                socialBar.refresh();
            }
        }
    }

    public void onEventMainThread(SectionSelectedEvent event) {
        scrollToSection(event.getSection());
    }

    public void onEventMainThread(OpenMapEvent openMapEvent) {
        // Map requests for other events are ignored.
        if (openMapEvent.getEventId() == getEventId()) {
            startActivity(MapViewActivity.newIntent(getActivity(), Coordinate.fromLocation(openMapEvent.getLocation())));
        }
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // The view is tracked after the base class finishes initializing.
        Analytics.getInstance().trackView(getEventId(), getEntityId());
    }
}
