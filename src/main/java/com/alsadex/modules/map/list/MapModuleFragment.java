/*
 * Shows a grid of map plans for one dispatched module and opens the map viewer for a tapped plan.
 * When exactly one plan exists, it opens that plan directly instead of showing the grid. The
 * dispatch module id comes from the fragment arguments and is used to build both the presenter and
 * the MapModule data model. refreshDataModel reads the plans into a new PlanAdapter, and
 * onLoadResult then either opens the single plan or attaches the adapter to the grid. The column
 * width is computed from the screen width and shared with the adapter so thumbnails fill grid
 * cells, and onStop empties the adapter.
 */
package com.alsadex.modules.map.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alsadex.lns.BaseModule;
import com.alsadex.lns.MapModule;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.core.presenter.module.MapPresenter;
import com.alsadex.models.Plan;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.analytics.tracking.AnalyticsTracker;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.map.viewer.MapViewerFragment;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.DisplayUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class MapModuleFragment extends GEBasicFragment implements AdapterView.OnItemClickListener {
    /**
     * Filled lazily by getMapModule and kept for the fragment's lifetime.
     */
    private com.alsadex.models.MapModule mapModule;
    private GridView mapGrid;
    private PlanAdapter planAdapter;
    /**
     * Pixel width of a grid column, also used by PlanAdapter as both width and height of each
     * thumbnail.
     */
    private int columnWidth;
    private String dispatchModuleId;
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.module_map;
    }

    @Override
    public LnsAdapterFlags createPresenter() {
        return createMapPresenter();
    }

    @Override
    public BaseModule createDataModel() {
        return createBoothLoader();
    }

    /**
     * The id is stored under the same key that getDispatchModuleId reads back, so fragments must
     * be created here to have that argument.
     */
    public static MapModuleFragment newInstance(String dispatchModuleId) {
        MapModuleFragment mapGridFragment = new MapModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_dispatch_module_id", dispatchModuleId);
        mapGridFragment.setArguments(bundle);
        return mapGridFragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mapGrid = (GridView) view.findViewById(R.id.gridView_maps);
        emptyView = view.findViewById(android.R.id.empty);
        // Computed once the grid view exists, and refreshDataModel later passes this same value to
        // the adapter.
        columnWidth = computeColumnWidth();
        mapGrid.setColumnWidth(columnWidth);
    }

    @Override
    public void onStop() {
        // planAdapter is still null if the fragment stops before the first refresh. setPlans(null)
        // closes the old list when it is Closeable, and the grid's count drops to zero.
        if (planAdapter != null) {
            planAdapter.setPlans(null);
        }
        super.onStop();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        Analytics.getInstance().trackScreen(getEventId(), getDispatchModuleId());
        AnalyticsTracker.getInstance(getActivity()).trackPage("6", "Accueil_Maps");
    }

    @Override
    protected void setupListeners() {
        mapGrid.setOnItemClickListener(this);
        super.setupListeners();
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
    protected void onPreLoad() {
        super.onPreLoad();
    }

    /**
     * @return The MapModule of this fragment's data model, cached after the first call.
     */
    protected com.alsadex.models.MapModule getMapModule() {
        // The data model must be a MapModule, otherwise the cast throws.
        if (mapModule == null) {
            MapModule model = (MapModule) getDataModel();
            mapModule = model.getMapModule();
        }
        return mapModule;
    }

    /**
     * @return The ID under which this module was dispatched,
     * read from the fragment arguments.
     */
    protected String getDispatchModuleId() {
        if (dispatchModuleId == null) {
            // getArguments() returns null when no arguments were set, so this relies on creation
            // through newInstance.
            dispatchModuleId = this.getArguments().getString("key_dispatch_module_id");
        }
        return dispatchModuleId;
    }

    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        // A new adapter is built on every refresh, and onLoadResult relies on it. The columnWidth
        // passed here is the value from bindViews.
        List<Plan> plans = ((MapModule) getDataModel()).getPlans();
        planAdapter = new PlanAdapter(getActivity(), plans, columnWidth);
        return plans;
    }

    @Override
    protected String getTitleKey() {
        return getMapModule().getName();
    }

    @Override
    protected void onLoadResult(Object result) {
        // With exactly one plan the grid is skipped and the viewer opens directly. With zero or
        // several plans the adapter goes to the grid, and the empty view appears when there are
        // zero.
        if (planAdapter.getCount() == 1) {
            String mapId = planAdapter.getPlan(0).getId();
            MapViewerFragment mapViewerFragment = MapViewerFragment.newInstanceForModule(getDispatchModuleId(), mapId);
            ((GEMainActivity) this.getActivity()).showFragment(mapViewerFragment, "mapv");
        } else {
            mapGrid.setAdapter(planAdapter);
        }
        // Registered in both branches, so an empty result shows the empty view once the grid has
        // an adapter.
        mapGrid.setEmptyView(emptyView);
        super.onLoadResult(result);
    }

    /**
     * This method can be overriden to customize the Presenter used to render the view.
     *
     * @return A MapPresenter.
     */
    public MapPresenter createMapPresenter() {
        return new MapPresenter(getDispatchModuleId());
    }

    /**
     * This method can be overriden to customize the data model.
     *
     * @return A MapModule
     */
    public MapModule createBoothLoader() {
        return new MapModule(getEventId(), getDispatchModuleId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map one to one onto plan indices, because the adapter adds no headers.
        Plan plan = planAdapter.getPlan(position);
        MapViewerFragment mapViewerFragment = MapViewerFragment.newInstanceForModule(getDispatchModuleId(), plan.getId());
        ((GEMainActivity) this.getActivity()).showFragment(mapViewerFragment, "mapv");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes the screen width, so both the grid and the adapter receive the new
        // width. This relies on refreshDataModel having already created planAdapter.
        int width = computeColumnWidth();
        mapGrid.setColumnWidth(width);
        planAdapter.setColumnWidth(width);
    }

    /**
     * Compute optimal column width for GridView, determined by screen width
     *
     * @return calculated optimal column width, maximizing use of available width
     */
    private int computeColumnWidth() {
        float itemPadding = DisplayUtils.dpToPx(2);
        float perspectiveWidth = DisplayUtils.dpToPx(130);

        float contentWidth = DeviceUtils.getScreenWidth();

        // Example with a 1080 px screen at density 3: the padding is 6 px and the item is 390 px,
        // so columns is (int)(1080/390) = 2. Two columns use 2*396+6 = 798 px, leaving 282, and
        // three columns need 1194, missing by 114.
        int columns = (int) (contentWidth / perspectiveWidth);
        float totalSpaceUsed = columns * (perspectiveWidth + itemPadding) + itemPadding;
        float evenRemainder = contentWidth - totalSpaceUsed;

        float totalNextSpaceUsed = (columns + 1) * (perspectiveWidth + itemPadding) + itemPadding;
        float superRemainder = Math.abs(contentWidth - totalNextSpaceUsed);

        // Picks the count whose packed width lies closer to the screen width, even if it
        // overflows. In the example 114 < 282, so columns becomes 3.
        if (superRemainder < evenRemainder) {
            columns++;
        }

        float targetWidth = contentWidth / columns;

        // Each column gets an equal share of the screen, minus its own padding and a share of the
        // outer padding. In the example 360 - 6 - 2 = 352, and 348 after the next line.
        int width = (int) (targetWidth - itemPadding - (itemPadding / columns));
        width -= 4;
        return width;
    }
}
