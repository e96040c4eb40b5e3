/*
 * Lists the categories or entities of one LNS module. The newInstance and createArguments
 * factories store the module, category, flags, sort id and default category in the fragment's
 * arguments. restartLoaders derives loader arguments from those and from searchQuery, then runs
 * either the entity loader or the category loader and destroys the other one. The two callback
 * classes write back into this fragment's package-private fields, and can rewrite its arguments
 * and restart the loaders. Loading starts from onContentReady and from reload, each of which
 * resolves currentSort first. Search text and sort menu choices restart the loaders.
 */
package com.alsadex.modules.lns.list;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.alsadex.Application;
import com.alsadex.common.adapters.ReleasableAdapter;
import com.alsadex.common.events.init.InitSucceededEvent;
import com.alsadex.lns.LnsRepository;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.lns.base.GELnsBasicFragment;
import com.alsadex.modules.lns.details.LnsDetailsFragment;
import com.alsadex.modules.lns.list.adapters.EntityAdapter;
import com.alsadex.modules.lns.list.adapters.OnImageClickListener;
import com.alsadex.utils.CollectionUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class LnsListFragment extends GELnsBasicFragment implements
        MenuItemCompat.OnActionExpandListener,
        ActionBar.OnNavigationListener,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, OnImageClickListener {

    /**
     * KEY_* names are fragment argument keys written by createArguments. BUNDLE_* names are keys
     * of the per-load bundle built in restartLoaders.
     */
    static final String KEY_CATEGORY = "key_category";

    static final String KEY_CATEGORY_ID = "key_category_id";

    private static final String KEY_DEFAULT_CAT = "key_default_cat";

    private static final String BUNDLE_ONLY_DAYS = "bundle_onlyDays";

    static final String KEY_ALL = "key_all";

    private static final String KEY_SORT_ID = "key_sort_id";

    private static final String KEY_SEARCH_QUERY = "key_search_query";

    static final String BUNDLE_SEARCH_QUERY = "bundle_search";

    static final String BUNDLE_ONLY_MY_VISIT = "bundle_only_myvisit";

    static final String BUNDLE_ONLY_HIGHLIGHT = "bundle_only_highlight";

    static final String BUNDLE_CATEGORY_ITEM = "bundle_category";

    static final String BUNDLE_CATEGORY_ID = "bundle_categoryId";

    static final String BUNDLE_MODULE_ID = "bundle_moduleId";

    private static final String KEY_VISIT_FIRST = "key_visit_first";

    static final String BUNDLE_CATEGORY_WITH_FDID = "bundle_category_with_fdid";

    private static final String KEY_LNS_MODULE_ID = "key_lns_module_id";

    static final String BUNDLE_WHATS_NOW = "bundle_whats_now";

    private static final String BUNDLE_DAY_TIMESTAMP = "bundle_day_timestamp";

    /**
     * Both callback objects keep this fragment as their owner and change its fields directly.
     */
    private LoaderManager.LoaderCallbacks<Cursor> entityLoaderCallbacks = new EntityLoaderCallbacks(this);

    private LoaderManager.LoaderCallbacks<List<LnsCategory>> categoryLoaderCallbacks = new CategoryLoaderCallbacks(this);

    /**
     * Bound in bindViews and shared with both loader callback classes.
     */
    StickyListHeadersListView listView;

    View emptyView;

    /**
     * Holds either a CategoryAdapter or an EntityAdapter. It can be set before it is attached to
     * listView, in which case onAnimationEnd attaches it.
     */
    ListAdapter adapter;

    /**
     * A null value means no search is active. It is seeded from the arguments in onCreate, updated
     * by the search view and cleared by reload.
     */
    String searchQuery;

    /**
     * Chosen by resolveSort only while it is null, and replaced by choices from the sort menu.
     */
    LnsSort currentSort;

    private int selectedPosition;

    public static LnsListFragment newInstance(String moduleId, String categoryId,
            boolean all) {
        return newInstance(moduleId, categoryId, null, all, false);
    }

    public static LnsListFragment newInstance(String moduleId, LnsCategory category,
            boolean all, boolean visitFirst) {
        // A null category gives a null category id.
        return newInstance(moduleId, category == null ? null : category.getId(),
                category, all, visitFirst);
    }

    public static LnsListFragment newInstance(String moduleId, String categoryId,
            LnsCategory category, boolean all, boolean visitFirst) {
        return newInstance(moduleId, categoryId, category, all, visitFirst, null);
    }

    /**
     * @param moduleId id of the lns module
     * @param categoryId category id to display
     * @param category optional LnsCategory
     * @param all boolean defining if displaying all entities or first categories
     * @param visitFirst boolean defining base context.
     * @param sortId optional sortId to apply on loaded elements.
     * @return new instance of LnsListFragment.
     */
    public static LnsListFragment newInstance(String moduleId, String categoryId,
            LnsCategory category, boolean all, boolean visitFirst, String sortId) {
        return newInstance(moduleId, categoryId, category, all, visitFirst,
                sortId, null);
    }

    /**
     * @param moduleId id of the lns module
     * @param categoryId category id to display
     * @param category optional LnsCategory
     * @param all boolean defining if displaying all entities or first categories
     * @param visitFirst boolean defining base context.
     * @param sortId optional sortId to apply on loaded elements.
     * @param defaultCat optional, defaultcat will be used
     * @return new instance of LnsListFragment.
     */
    public static LnsListFragment newInstance(String moduleId, String categoryId,
            LnsCategory category, boolean all, boolean visitFirst,
            String sortId, String defaultCat) {
        LnsListFragment fragment = new LnsListFragment();
        fragment.setArguments(createArguments(moduleId, categoryId, category, all,
                visitFirst, sortId, defaultCat));

        return fragment;
    }

    /**
     * As newInstance, listing the entities that match a search query (given from outside, e.g. a
     * remote dispatch).
     */
    public static LnsListFragment newSearchInstance(String moduleId, String categoryId,
            LnsCategory category, boolean all, boolean visitFirst, String searchQuery) {
        // A non-empty query forces all to true so that the entity loader runs, since only that
        // loader receives the search text. For example, all=false with the query "abc" stores
        // KEY_ALL true.
        LnsListFragment fragment = newInstance(moduleId, categoryId, category,
                all || !TextUtils.isEmpty(searchQuery), visitFirst);
        // Read back into searchQuery by onCreate.
        fragment.getArguments().putString(KEY_SEARCH_QUERY, searchQuery);
        return fragment;
    }

    /**
     * Any of the string and category values may be null. Each one is read back with getString or
     * getParcelable and tested for null or empty where it is used.
     */
    public static Bundle createArguments(String moduleId, String categoryId,
            LnsCategory category, boolean all, boolean visitFirst,
            String sortId, String defaultCat) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_LNS_MODULE_ID, moduleId);
        arguments.putString(KEY_CATEGORY_ID, categoryId);
        arguments.putParcelable(KEY_CATEGORY, category);
        arguments.putString(KEY_DEFAULT_CAT, defaultCat);
        arguments.putBoolean(KEY_ALL, all);
        arguments.putBoolean(KEY_VISIT_FIRST, visitFirst);
        arguments.putString(KEY_SORT_ID, sortId);

        return arguments;
    }

    /**
     * currentSort is kept, because resolveSort only fills it while it is null. The current adapter
     * is reattached before the loaders restart.
     */
    protected void reload() {
        searchQuery = null;
        resetState();
        resolveSort();
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        restartLoaders();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sort resolution here needs getModule(). Loading itself waits for onContentReady.
        resetState();
        resolveSort();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The category argument wins over KEY_CATEGORY_ID for the id. Entities load when the default
     * category is non-empty or loadAll holds; otherwise categories load. Example: a category of
     * type "field" with no default category and KEY_ALL false goes to the category loader with
     * BUNDLE_CATEGORY_WITH_FDID true.
     */
    final void restartLoaders() {
        LnsCategory category = getArguments().getParcelable(KEY_CATEGORY);
        String moduleId = getArguments().getString(KEY_LNS_MODULE_ID);
        String categoryId = category != null ? category.getId() : getArguments()
                .getString(KEY_CATEGORY_ID);
        // Taken from the arguments, else from the module settings. When non-empty, entities load
        // whatever the category type is.
        String defaultCat = getArguments().getString(KEY_DEFAULT_CAT);
        if (TextUtils.isEmpty(defaultCat)) {
            defaultCat = getModule().getLnsSettings().getDefaultCat();
        }

        // && binds tighter than ||, so KEY_VISIT_FIRST enables visit mode whatever the category
        // is.
        boolean visitFirst = category != null && "visit".equals(category.getType())
                || getArguments().getBoolean(KEY_VISIT_FIRST);
        boolean onlyHighLight = category != null
                && "highlight".equals(category.getType());
        boolean categoryWithFdid = category != null
                && "field".equals(category.getType());
        boolean onlyDays = category != null
                && "date".equals(category.getType());
        boolean dayFilter = category != null
                && "day".equals(category.getType());
        boolean whatsNow = category != null
                && "now".equals(category.getType());
        boolean fieldLeaf = category != null && "fieldLeaf".equals(category.getType());

        // "date" and "field" categories do not force an entity load. "all", "visit", "highlight",
        // "day", "now" and "fieldLeaf" categories do.
        boolean loadAll = (category != null && "all"
                .equals(category.getType()))
                || getArguments().getBoolean(KEY_ALL)
                || visitFirst
                || onlyHighLight
                || dayFilter
                || whatsNow
                || fieldLeaf
                ;

        Bundle loaderArgs = new Bundle();
        loaderArgs.putParcelable(BUNDLE_CATEGORY_ITEM, category);
        loaderArgs.putString(BUNDLE_MODULE_ID, moduleId);
        loaderArgs.putString(BUNDLE_CATEGORY_ID, categoryId);
        loaderArgs.putBoolean(BUNDLE_ONLY_DAYS, onlyDays);
        loaderArgs.putBoolean(BUNDLE_ONLY_HIGHLIGHT, onlyHighLight);
        loaderArgs.putBoolean(BUNDLE_ONLY_MY_VISIT, visitFirst);
        loaderArgs.putString(BUNDLE_SEARCH_QUERY, searchQuery);
        loaderArgs.putBoolean(BUNDLE_CATEGORY_WITH_FDID, categoryWithFdid);
        loaderArgs.putBoolean(BUNDLE_WHATS_NOW, whatsNow);

        if (dayFilter) {
            // Only "day" categories reach this line, and their target must parse as a long,
            // otherwise a NumberFormatException is thrown.
            loaderArgs.putLong(BUNDLE_DAY_TIMESTAMP, Long.parseLong(category.getTarget()));
        }

        if (!TextUtils.isEmpty(defaultCat)) {
          // The other loader is destroyed so that its callbacks cannot deliver a stale result into
          // the shared adapter. forceLoad starts the restarted load at once.
          getLoaderManager().destroyLoader(R.id.loader_lns_list_categories);
          getLoaderManager().restartLoader(R.id.loader_lns_list_entities, loaderArgs,
                  entityLoaderCallbacks).forceLoad();
        } else if (loadAll) {
            getLoaderManager().destroyLoader(R.id.loader_lns_list_categories);
            getLoaderManager().restartLoader(R.id.loader_lns_list_entities, loaderArgs,
                    entityLoaderCallbacks).forceLoad();
        } else {
            getLoaderManager().destroyLoader(R.id.loader_lns_list_entities);
            getLoaderManager().restartLoader(R.id.loader_lns_list_categories, loaderArgs,
                    categoryLoaderCallbacks).forceLoad();
        }
    }

    /**
     * Resolves sorts.
     */
    private void resolveSort() {
        // Precedence when currentSort is null: a sort matching the KEY_SORT_ID argument, then the
        // only sort, then the default sort of the category loaded by KEY_CATEGORY_ID, then the
        // first sort flagged as default, then the first sort. Example: sorts [A, B(default)], no
        // sort id and a category without a default sort gives B. An unknown sort id falls through
        // to the later rules. A null or empty sort list leaves currentSort null.
        if (currentSort == null) {
            List<LnsSort> lnsSortList = getModule().getLnsSortList();

            if (!CollectionUtils.isEmpty(lnsSortList)) {
                String sortId = getArguments().getString(KEY_SORT_ID);

                if (sortId != null) {
                    // Matches by equal id via SortIdPredicate. The result is null when no sort
                    // matches.
                    currentSort = CollectionUtils.find(lnsSortList, sortId, new SortIdPredicate(this));
                }

                if (currentSort == null) {
                    String categoryId = getArguments().getString(KEY_CATEGORY_ID);

                    if (lnsSortList.size() == 1) {
                        currentSort = lnsSortList.get(0);
                    }

                    if (currentSort == null && !TextUtils.isEmpty(categoryId)) {
                        // The category is loaded from the repository on the calling thread.
                        LnsCategory category = ((LnsRepository) getDataModel()).loadCategory(getEventId(), categoryId);

                        if (category != null) {
                            currentSort = category.getDefaultSort();
                        }
                    }

                    if (currentSort == null) {
                        for (LnsSort sort : lnsSortList) {
                            // Boolean.TRUE.equals treats a null default flag as false.
                            if (Boolean.TRUE.equals(sort.getDefaultSort())) {
                                currentSort = sort;
                                break;
                            }
                        }
                    }

                    if (currentSort == null) {
                        currentSort = lnsSortList.get(0);
                    }
                }
            }
        }
    }

    @Override
    protected void onLoadResult(Object data) {
        super.onLoadResult(data);
        // the module is loaded: its entities or categories can be listed
        onContentReady();
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        // resolveSort must run before restartLoaders, because onCreateLoader reads currentSort.
        resetState();
        resolveSort();
        restartLoaders();
    }

    private void resetState() {

    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // android.R.id.empty is the view shown once the adapter attached to the list is empty.
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.listView_list);
        emptyView = rootView.findViewById(android.R.id.empty);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
    }

    @Override
    protected void configureActionBar(ActionBar bar) {
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    protected boolean usesActionBar() {
        return true;
    }

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    @Override
    protected AdapterView getAdapterView() {
        return listView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lns_list_sticky_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getToolbarElevation() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks up a query stored by newSearchInstance.
        searchQuery = getArguments().getString(KEY_SEARCH_QUERY);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, and again when an InitSucceededEvent arrives for this event.
        syncIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's cursor and data, as onLoaderReset does.
        if (adapter != null) {
            if (adapter instanceof EntityAdapter) {
                ((EntityAdapter) adapter).swapCursor(null, null);
            }

            if (adapter instanceof ReleasableAdapter) {
                ((ReleasableAdapter) adapter).swapData(null, null);
            }
        }
    }

    protected boolean hasDrawer() {
        return false;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Search and sort are offered only while an entity list is shown. The themed context of
        // the action bar is used when it is available.
        if (adapter != null && adapter instanceof EntityAdapter) {
            Context actionContext = ((ActionBarActivity) getActivity()).getSupportActionBar().getThemedContext();

            if (actionContext == null) {
                actionContext = getActivity();
            }

            SearchView actionView = new SearchView(actionContext);
            actionView.setOnQueryTextListener(this);
            actionView.setOnCloseListener(this);

            MenuItem searchItem = menu.add(Menu.NONE, R.id.menu_search, 0, R.string.search)
                .setActionView(actionView)
                .setIcon(((GEBaseActivity) getActivity()).chooseByTheme(R.drawable.ic_action_search_holo_dark, R.drawable.ic_action_search_holo_light))
                .setTitle(R.string.search);
    
            MenuItemCompat.setOnActionExpandListener(searchItem, this);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

            // The sort submenu depends on the KEY_ALL argument and needs at least two sorts. An
            // entity list loaded because of its category type, with KEY_ALL false, gets no sort
            // menu.
            if (getArguments().getBoolean(KEY_ALL)) {
                List<LnsSort> lnsSortList = getModule().getLnsSortList();

                if (!CollectionUtils.isEmpty(lnsSortList) && lnsSortList.size() > 1) {

                    // add sort submenu
                    SubMenu subMenu = menu.addSubMenu("Sort by...")
                            .setIcon(((GEBaseActivity) getActivity()).chooseByTheme(R.drawable.ic_action_sort_holo_dark, R.drawable.ic_action_sort_holo_light));

                    subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    for (LnsSort sort : lnsSortList) {
                        // Sort items use group 1 and the hash of the sort id as the item id.
                        // findSortById maps that hash back; if two ids share a hash, the earlier
                        // sort in the list wins.
                        MenuItem sortItem = subMenu.add(1, sort.getId().hashCode(), 0, sort.getName());
                        sortItem.setCheckable(true);
                        if (currentSort != null && currentSort.getId().equals(sort.getId())) {
                            sortItem.setChecked(true);
                        }
                    }

                    // Makes group 1 exclusive, so checking one sort unchecks the others.
                    subMenu.setGroupCheckable(1, true, true);
                }
            }
        }

    }

    /**
     * Returns null when the module has no sorts or no sort id has this hash.
     */
    private LnsSort findSortById(int hashcode) {
        List<LnsSort> lnsSortList = getModule().getLnsSortList();

        if (!CollectionUtils.isEmpty(lnsSortList)) {
            for (LnsSort sort : lnsSortList) {
                if (sort.getId().hashCode() == hashcode) {
                    return sort;
                }
            }
        }

        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        
        // Group 1 holds only sort items. If no sort matches, currentSort becomes null before the
        // reload.
        if (item.getGroupId() == 1) {
            item.setChecked(true);
            currentSort = findSortById(item.getItemId());
            restartLoaders();
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean res = false;
        // Any position other than selectedPosition rebuilds the list from the root of the module,
        // with no category and KEY_ALL false, keeping the visit-first flag.
        if (itemPosition != selectedPosition) {
            // replace from root
            LnsListFragment fragment = LnsListFragment.newInstance(getArguments().getString(KEY_LNS_MODULE_ID), null, false, getArguments().getBoolean(KEY_VISIT_FIRST, false));
            ((GEMainActivity) this.getRootFragment().getActivity()).replaceFromRoot(fragment, "lns");
            res = true;
        }

        return res;
    }

    private void setSearchQuery(String query) {
        // Restarts only on a real change. null to null and "a" to "a" do nothing, while "a" to
        // null or null to "" restart the loaders.
        if ((query != null || searchQuery != null)
                && (query == null || !query.equals(searchQuery))) {
            searchQuery = query;
            restartLoaders();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries are applied as the text changes, so submitting needs no further action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        setSearchQuery(newText);

        return true;
    }

    @Override
    public boolean onClose() {
        // Closing the search view or collapsing the action item clears the query and reloads the
        // unfiltered list.
        setSearchQuery(null);

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        setSearchQuery(null);
        
        return true;
    }

    /**
     * The same cursor is kept and read later, positioned by showEntities on its first row.
     */
    void openSingleEntity(Cursor data) {
        // posted so the entity opens after the loader callback has returned
        new Handler().post(new com.alsadex.modules.lns.list.SingleEntityOpener(this, data));
    }

    boolean hasSingleCategory(List<LnsCategory> categories) {
        return categories != null && categories.size() == 1;
    }

    boolean isCategoryListEmpty(List<LnsCategory> categories) {
        // True for a null or empty list.
        return CollectionUtils.isEmpty(categories) || categories.size() < 1;
    }

    final void trackView() {
        // Reports the event, the category id argument and, when set, the sort type and field
        // description id.
        Analytics.getInstance().trackLnsList(
                getEventId(),
                getArguments().getString(KEY_CATEGORY_ID),
                currentSort == null ? null : currentSort.getType(),
                currentSort == null ? null : currentSort.getFieldDescriptionId()
        );
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // Attaches an adapter that a loader callback built while the animation was running, and
        // fades it in over 110 ms.
        if (adapter != null && listView.getWrappedAdapter() != adapter) {
            // replace old adapter
            listView.setAdapter(adapter);

            ObjectAnimator.ofFloat(listView, "alpha", 1f)
                .setDuration(110l)
                .start();

            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onImageClicked(String url, FlipImageView target) {

    }



    void openEntityDetails(Cursor data) {
        LnsRepository repo = (LnsRepository) getDataModel();
        // Column 0 of the current row is used as the entity id for the repository lookup.
        LnsEntity entity = repo.loadEntity(data.getString(0));
        LnsDetailsFragment fragment = LnsDetailsFragment.newInstance(entity);
        ((GEMainActivity) getActivity()).pushFragment(fragment, "lnsEntity#"+entity.getId());
    }

    /**
     * Handles syncs.
     */
    public void onEventMainThread(InitSucceededEvent initSucceeded) {
        // Only init events for this fragment's own event trigger a sync.
        if (initSucceeded.getEventId() == getEventId()) {
            syncIfNeeded();
        }
    }

    public void syncIfNeeded() {
        // The sync runs on a new plain thread, and this method does not wait for it or handle its
        // result.
        if (Application.getInstance().isSyncNeeded(getEventId())) {
            new Thread(new SyncRunnable(this)).start();
        }
    }
}
