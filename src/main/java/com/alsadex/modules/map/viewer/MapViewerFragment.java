/*
 * Shows one floor plan in an OpenGL map view, with optional controls for 3D mode,
 * point-of-interest toggles, zoom reset, clearing the selection and location tracking, plus two
 * panels that slide down: one for a selected marker and one for a route. onAttach reads the plan
 * id, bindViews looks up the views, and bindData loads the plan from MapModule, sets feature flags
 * and listeners, adds the POI icons and builds the compass. setupActionBar then fills a spinner
 * from the plans list so the user can switch plans. The hosting activity must implement
 * MapViewerCallbacks, because it holds the route endpoints, the stored path-finding step and each
 * POI's flip state across calls. Location tracking is started and stopped through locationState,
 * which onPause keeps so that onResume can restart tracking.
 */
package com.alsadex.modules.map.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.alsadex.Application;
import com.alsadex.common.animation.DecelerateStrongInterpolator;
import com.alsadex.common.location.tracking.LocationListener;
import com.alsadex.common.location.tracking.LocationPosition;
import com.alsadex.common.location.tracking.LocationTracker;
import com.alsadex.common.location.tracking.LocationTrackerFactory;
import com.alsadex.common.sensor.OrientationListener;
import com.alsadex.common.sensor.OrientationSensor;
import com.alsadex.common.ui.dialogs.CustomDialog;
import com.alsadex.common.ui.dialogs.LoadingDialog;
import com.alsadex.core.presenter.module.MapPresenter;
import com.alsadex.entities.PathFindingStep;
import com.alsadex.exceptions.GpsException;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.lns.MapModule;
import com.alsadex.models.MapLocation;
import com.alsadex.models.Plan;
import com.alsadex.models.Poi;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.map.dialog.SearchBoothDialog;
import com.alsadex.modules.map.gl.MapGLSurfaceView;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.modules.map.gl.MapRefreshable;
import com.alsadex.modules.map.pathfinding.PathFindingTask;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.DisplayUtils;
import com.heidelberg.diabeteskongress.R;

import timber.log.Timber;

import java.util.List;

/**
 * Also acts as the listener for the action bar plan spinner, the location tracker and the
 * orientation sensor, so those three sources call back into this one instance.
 */
public class MapViewerFragment extends GEBasicFragment implements ActionBar.OnNavigationListener, LocationListener, OrientationListener {

    /**
     * Both values come from DisplayUtils.dpToPx and are computed once, when the class is
     * initialized; loadPois uses them as the padding and as the width and height of every POI
     * icon.
     */
    private static final int padding = DisplayUtils.dpToPx(4);
    private static final int poiIconSize = DisplayUtils.dpToPx(48);

    private ImageButton compassButton;
    private ImageButton directionButton;
    private ImageButton clearButton;

    private LinearLayout poisContainer;
    LinearLayout waypointLayout;
    LinearLayout routeLayout;

    private Button routeStartButton;

    private Button routeDestinationButton;

    private TextView waypointTitle;

    private StickyListHeadersListView waypointList;

    private TextView routeTitle;
    TextView routeStart;
    TextView routeDestination;

    private ViewGroup actionsContainer;
    LinearLayout poisAnimLayout;

    private TextView map3dText;

    private LinearLayout waypointRouteLayout;

    private TextView poiText;

    /**
     * Feature flags set in bindData and loadPois; updateViewVisibility reads them to decide which
     * action controls are shown.
     */
    private boolean hasPois;
    private boolean has3dMode;
    private boolean hasCompass;
    private boolean hasPathFinding;
    private boolean hasClear;

    /**
     * Filled lazily by getDispatchModuleId from the fragment arguments.
     */
    private String dispatchModuleId;

    MapGLSurfaceView mapView;

    /**
     * The marker last passed to showItemDetails; onActivityResult refreshes it when it is a
     * MapRefreshable.
     */
    private MapMarker selectedItem;

    /**
     * ACTIVATED while tracking runs and NONE otherwise; onPause restores the value after stopping
     * so onResume knows whether to restart.
     */
    ActivationState locationState;
    private LocationTracker locationTracker;
    private OrientationSensor orientationSensor;

    /**
     * Spinner positions index into this list, both in setupActionBar and in
     * onNavigationItemSelected.
     */
    private List<Plan> plans;

    /**
     * Stays null when Compass.create returns null for the plan; the tracker and the orientation
     * sensor are only created when it is non-null, so orientation callbacks can rely on it.
     */
    private Compass compass;

    private Plan plan;

    int textColorNormal;
    int textColorHighlight;

    /**
     * Both flags change when a slide animation starts, not when it ends, so they already hold the
     * new state while the panel is still moving.
     */
    boolean waypointVisible;
    boolean routeVisible;

    String planId;

    private LoadingDialog loadingDialog;

    boolean poisVisible;

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Only a plan different from the one shown makes the host open a new map; selecting the
        // current plan returns false and nothing is reloaded.
        if (!plans.get(itemPosition).getId().equals(planId)) {
            ((MapViewerCallbacks) getActivity()).openMap(getDispatchModuleId(), plans.get(itemPosition).getId());
            return true;
        }

        return false;
    }

    /**
     * The options bundle becomes the arguments as given, so it must contain "module_key", which
     * onAttach reads as the plan id.
     */
    public static Fragment newInstance(Bundle options) {
        final Fragment result = new MapViewerFragment();
        result.setArguments(options);
        return result;
    }

    /**
     * Adds the exhibitor ids under "mv_exh_ids", the key that loadExhibitorLocations reads back.
     */
    public static Fragment newInstanceWithExhibitors(String dispatchModuleId, String planId, String... exhibitorIds) {
        final Fragment result = newInstanceForModule(dispatchModuleId, planId);
        result.getArguments().putStringArray("mv_exh_ids", exhibitorIds);
        return result;
    }

    public static MapViewerFragment newInstanceForModule(String dispatchModuleId, String planId) {
        MapViewerFragment result = new MapViewerFragment();

        // Without an explicit dispatch module, it is resolved from the plan id through MapModule.
        if (dispatchModuleId == null) {
            dispatchModuleId = MapModule.resolveDispatchModuleId(Application.getInstance(), planId);
        }

        Bundle args = new Bundle();
        args.putString("module_key", planId);
        args.putString("key_dispatch_module_id", dispatchModuleId);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // planId is read here so that bindData, loadPois and the other loaders have it.
        planId = getArguments().getString("module_key");
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        // List navigation is needed for the plan spinner that setupActionBar installs.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        actionsContainer = (ViewGroup) rootView.findViewById(R.id.linearlayout_map_actions);
        mapView = (MapGLSurfaceView) rootView.findViewById(R.id.tileMapView1);
        map3dText = (TextView) rootView.findViewById(R.id.textview_map_3d);
        poiText = (TextView) rootView.findViewById(R.id.textview_map_poi);
        compassButton = (ImageButton) rootView.findViewById(R.id.imagebutton_map_compass);
        directionButton = (ImageButton) rootView.findViewById(R.id.imagebutton_map_direction);
        clearButton = (ImageButton) rootView.findViewById(R.id.imagebutton_map_clear);
        poisContainer = (LinearLayout) rootView.findViewById(R.id.linearlayout_map_pois);
        poisAnimLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_map_pois_anim);

        waypointLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_map_waypoint);
        routeStartButton = (Button) rootView.findViewById(R.id.button_map_waypoint_route_start);
        routeDestinationButton = (Button) rootView.findViewById(R.id.button_map_waypoint_route_destination);
        waypointTitle = (TextView) rootView.findViewById(R.id.textview_map_waypoint_title);
        waypointRouteLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_map_waypoint_route);
        waypointList = (StickyListHeadersListView) rootView.findViewById(R.id.listview_map_waypoint);

        routeLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_map_route);
        routeTitle = (TextView) rootView.findViewById(R.id.textview_map_route_title);
        routeStart = (TextView) rootView.findViewById(R.id.textview_map_route_start);
        routeDestination = (TextView) rootView.findViewById(R.id.textview_map_route_destination);

        // The map view renders itself, and with RENDERMODE_WHEN_DIRTY a frame is drawn only when a
        // render is requested, not continuously.
        mapView.setRenderer(mapView);
        mapView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Moves the actions container to the top of its parent's drawing order so it is drawn over
        // the map surface.
        rootView.findViewById(R.id.actions_container).bringToFront();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected void bindData() {
        super.bindData();

        // Every later step of bindData reads this plan.
        plan = ((MapModule) getDataModel()).getPlan(planId);

        routeVisible = false;
        waypointVisible = false;
        poisVisible = false;

        // A null or non-positive wall height means the plan offers no 3D mode.
        has3dMode = plan.getWallHeight() != null && plan.getWallHeight() > 0;

        textColorNormal = getActivity().getResources().getColor(R.color.quasi_white);
        textColorHighlight = getActivity().getResources().getColor(R.color.holo_blue_light);

        hasClear = ((MapModule) getDataModel()).hasClearAction(getEventId(), planId);
        hasPathFinding = plan.hasPF();

        // The route buttons of the marker panel exist only for plans with path finding;
        // showItemDetails narrows this further for each marker.
        if (hasPathFinding) {
            waypointRouteLayout.setVisibility(View.VISIBLE);
        } else {
            waypointRouteLayout.setVisibility(View.GONE);
        }

        waypointList.setAreHeadersSticky(false);

        mapView.setOnMapMovedListener(new MapMovedListener(this));
        map3dText.setOnClickListener(new Mode3DClickListener(this));
        poiText.setOnClickListener(new ToggleHighlightListener(this));
        directionButton.setOnClickListener(new ZoomResetListener(this));
        clearButton.setOnClickListener(new ClearSelectionListener(this));
        waypointTitle.setOnClickListener(new RecenterListener(this));
        waypointList.setOnItemClickListener(new ResultItemClickListener(this));

        routeTitle.setOnClickListener(new ZoomResetListener(this));

        compassButton.setOnClickListener(new ActivationClickListener(this));
        routeStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both route fields open the same booth search dialog; only the listener differs,
                // so the chosen booth becomes either the start or the destination.
                final SearchBoothDialog searchDialog = SearchBoothDialog.newInstance(getEventId(), getDispatchModuleId(), planId);
                searchDialog.setCancelable(true);
                searchDialog.setListener(new StartBoothListener(MapViewerFragment.this));
                searchDialog.show(getFragmentManager(), "searchBoothDialog");
            }
        });

        routeDestination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final SearchBoothDialog searchDialog = SearchBoothDialog.newInstance(getEventId(), getDispatchModuleId(), planId);
                searchDialog.setCancelable(true);
                searchDialog.setListener(new DestinationBoothListener(MapViewerFragment.this));
                searchDialog.show(getFragmentManager(), "searchBoothDialog");
            }
        });

        map3dText.setTextColor(textColorNormal);
        poiText.setTextColor(textColorNormal);

        // Both listeners are attached before setMap so that they are in place when the plan starts
        // loading.
        mapView.setOnSelectableItemSelectedListener(new MapEventListener(this));
        mapView.setOnInitializeEndListener(new MapCallback(this));
        mapView.setMap(plan);
        updateScreenRotation();

        // 3D is on by default only when the plan supports it and its default flag is true; the
        // "key_3d_current" intent extra, when present, replaces this default.
        boolean is3DDefault = has3dMode && BooleanUtils.isTrue(plan.getIs3dDefaultEnabled());
        boolean is3dCurrent = getActivity().getIntent().getBooleanExtra("key_3d_current", is3DDefault);
        mapView.setMode3D(is3dCurrent);

        // Must run before updateViewVisibility, because it sets hasPois.
        loadPois();

        // Tracking needs a compass; without one the compass button stays hidden and the tracker
        // and sensor remain null.
        compass = Compass.create(plan);
        hasCompass = false;
        if (compass != null) {
            locationTracker = LocationTrackerFactory.create(getActivity(), this, plan.getGeolocType(), compass);
            orientationSensor = new OrientationSensor(getActivity());
            hasCompass = true;
        }

        // A fresh bind always starts with tracking off.
        locationState = ActivationState.NONE;
        setMap3dEnabled(is3dCurrent);
        updateViewVisibility();

        plans = ((MapModule) getDataModel()).getPlans();

        // A duration of 0 collapses all three panels at once, so the map opens with no panel
        // showing.
        animatePanels(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        // Setup a custom spinner
        Context actionBarCtx = ((ActionBarActivity) getActivity()).getSupportActionBar().getThemedContext();
        ArrayAdapter ad;
        if (actionBarCtx != null) {
            // Both adapters are identical apart from their context; each row takes its text color
            // from the presenter.
            ad = new ArrayAdapter<Plan>(actionBarCtx, android.R.layout.simple_list_item_1, plans) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(((MapPresenter) getPresenter()).getTextColor());
                    return view;
                }
            };
        } else {
            ad = new ArrayAdapter<Plan>(getActivity(), android.R.layout.simple_list_item_1, plans) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(((MapPresenter) getPresenter()).getTextColor());
                    return view;
                }
            };
        }

        ((ActionBarActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(ad, this);

        // set cur
        int selected;
        // Finds the spinner index of the current plan by id, so the current plan must be in plans;
        // with plans [A, B, C] and plan B, selected ends at 1.
        for (selected = 0; !plans.get(selected).getId().equals(plan.getId()); selected++) {
        }
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(selected);

    }

    /**
     * Hides the route, marker and POI panels with the same duration.
     */
    private void animatePanels(int duration) {
        slideOutRoute(duration);
        slideOutWaypoint(duration);
        slideOutPois(duration);
    }

    /**
     * Adds one flip icon per non-null POI and registers the POI on the map; an empty or null list
     * leaves hasPois false and adds nothing.
     */
    private void loadPois() {
        List<Poi> pois = ((MapModule) getDataModel()).getPois(planId);

        hasPois = !CollectionUtils.isEmpty(pois);
        if (hasPois) {
            for (Poi poi : pois) {
                if (poi != null) {
                    FlipImageView flipImageView = new FlipImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.height = poiIconSize;
                    params.width = poiIconSize;
                    // Weight 1 gives every icon an equal share of the container's width.
                    params.weight = 1;

                    flipImageView.setLayoutParams(params);
                    flipImageView.setTag(poi);

                    // The flip state comes from the host activity, so the icon and the map marker
                    // start in the same state.
                    final boolean isFlipped = ((MapViewerCallbacks) getActivity()).isFlipped(poi.getId());
                    flipImageView.setFlipped(isFlipped, false);

                    mapView.addPoi(poi, isFlipped);

                    flipImageView.setOnFlipListener(new FlipCallback(this, poi));

                    // Flips take 500 ms, turn only around the Z axis and end with a bounce.
                    flipImageView.setDuration(500);
                    flipImageView.setRotationZEnabled(true);
                    flipImageView.setRotationXEnabled(false);
                    flipImageView.setRotationYEnabled(false);
                    flipImageView.setInterpolator(new BounceInterpolator());

                    flipImageView.setPadding(padding, padding, padding, padding);

                    // Load bitmaps
                    new BitmapLoadTask(this, false, flipImageView).executeTask(new String[]{poi.getIcon()});
                    new BitmapLoadTask(this, true, flipImageView).executeTask(new String[]{poi.getIconSelected()});

                    poisContainer.addView(flipImageView);

                }
            }
        }
    }

    @Override
    protected String getTitleKey() {
        return "";
    }

    /**
     * Re-applies the start and destination stored in the host, each only when it is present.
     */
    private void restoreRoutePoints() {
        MapMarker start = ((MapViewerCallbacks) getActivity()).getStartStep();
        MapMarker end = ((MapViewerCallbacks) getActivity()).getEndStep();

        if (start != null) {
            mapView.setStart(start);
        }
        if (end != null) {
            mapView.setDestination(end);
        }
    }

    /**
     * The actions container is hidden only when the POI, direction, 3D and clear controls are all
     * hidden; the compass button does not count toward this.
     */
    private void updateViewVisibility() {
        boolean isSomeNecessary = false;
        if (hasPois) {
            this.poiText.setVisibility(View.VISIBLE);
            isSomeNecessary = true;
        } else {
            this.poiText.setVisibility(View.GONE);
        }

        if (hasPathFinding) {
            this.directionButton.setVisibility(View.VISIBLE);
            isSomeNecessary = true;
        } else {
            this.directionButton.setVisibility(View.GONE);
        }

        if (has3dMode) {
            this.map3dText.setVisibility(View.VISIBLE);
            isSomeNecessary = true;
        } else {
            this.map3dText.setVisibility(View.GONE);
        }

        if (hasClear) {
            this.clearButton.setVisibility(View.VISIBLE);
            isSomeNecessary = true;
        } else {
            this.clearButton.setVisibility(View.GONE);
        }

        if (isSomeNecessary) {
            this.actionsContainer.setVisibility(View.VISIBLE);
        } else {
            this.actionsContainer.setVisibility(View.GONE);
        }

        if (hasCompass) {
            compassButton.setVisibility(View.VISIBLE);
        } else {
            compassButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.module_map_viewer;
    }

    @Override
    public MapPresenter createPresenter() {
        return new MapPresenter(getDispatchModuleId());
    }

    @Override
    public MapModule createDataModel() {
        return new MapModule(getEventId(), getDispatchModuleId());
    }

    /**
     * Read once from the arguments and cached afterwards.
     */
    protected String getDispatchModuleId() {
        if (dispatchModuleId == null) {
            dispatchModuleId = getArguments().getString("key_dispatch_module_id");
        }

        return dispatchModuleId;
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The user's activation is kept, so that onResume starts tracking again.
        final ActivationState state = locationState;
        // stopLocationTracking resets locationState to NONE, so the saved value is written back
        // right after it.
        stopLocationTracking();
        locationState = state;
        // The GL view is paused before it is released.
        mapView.onPause();

        mapView.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "draw_pf" flag is cleared before notifying the host, so onMapLoaded is called at
        // most once per flag and not again on later resumes.
        if (getArguments().getBoolean("draw_pf", false)) {
            getArguments().putBoolean("draw_pf", false);
            ((MapViewerCallbacks) getActivity()).onMapLoaded();
        }
        mapView.onResume();

        // Tracking restarts only if it was active when the fragment was paused.
        if (locationState == ActivationState.ACTIVATED) {
            startLocationTracking();
        }

    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // Records one map view for this event and plan.
        Analytics.getInstance().trackMapView(getEventId(), planId);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected boolean hasCustomBackground() {
        return false;
    }

    @Override
    protected boolean usesActionBar() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen rotation is re-applied whenever the configuration changes, such as an
        // orientation change.
        updateScreenRotation();
    }

    public void updateScreenRotation() {
        mapView.setScreenRotation(DeviceUtils.getRotation(getActivity()));
    }

    public void startMapUpdates() {
        mapView.startUpdates();
    }

    public void stopMapUpdates() {
        mapView.stopUpdates();
    }

    public void loadExhibitorLocations() {
        // Check if we have some location tags + move the viewer to that location
        applyLocationArgument();

        // Load exhibitor locations
        final String[] exhibitorIds = getArguments().getStringArray("mv_exh_ids");
        // With no exhibitor ids, or with no locations found for them, the map keeps what it
        // already shows; the ids are still set when no locations are found.
        if (!CollectionUtils.isEmpty(exhibitorIds)) {
            mapView.setExhibitorIds(exhibitorIds);
            List<MapLocation> locations = ((MapModule) getDataModel()).getExhibitorLocations(planId, exhibitorIds);
            if (!CollectionUtils.isEmpty(locations)) this.mapView.setExhibitorLocations(locations);
        }
    }

    private void applyLocationArgument() {
        // Expects "x;y" and ignores any further parts; "120.5;80" centers the map at (120.5, 80).
        // A part that is not a number makes Float.parseFloat throw NumberFormatException, which is
        // not caught here.
        String location = getArguments().getString("location");
        if (!TextUtils.isEmpty(location)) {
            String[] parts = location.split(";");
            if (parts.length >= 2) {
                float offsetX = Float.parseFloat(parts[0]);
                float offsetY = Float.parseFloat(parts[1]);

                mapView.setCenter(new PointF(offsetX, offsetY));
            }
        }
    }

    /**
     * If the host stores a path-finding step for this plan, it is drawn and computed; otherwise
     * only the stored route endpoints are put back.
     */
    public void loadPathFinding() {
        PathFindingStep pathFinding = ((MapViewerCallbacks) getActivity()).getPathFindingStep(planId);

        if (pathFinding != null) {
            mapView.setPathFindingStep(pathFinding);
            startPathFinding(pathFinding);
        } else {
            restoreRoutePoints();
        }
    }

    private void showLoadingDialog() {
        // Map
        mapView.showPathFindingProgress();

        // Dialog
        loadingDialog = LoadingDialog.newInstance(null, getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays up until hideLoadingDialog dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show(getFragmentManager(), "loadingDialogPF");
    }

    /**
     * Any exception from dismiss is ignored, including the case where no dialog was ever shown and
     * loadingDialog is still null.
     */
    final void hideLoadingDialog() {
        // But first hide the progress bar
        mapView.hidePathFindingProgress();

        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            // Nothing to do
        }
    }

    private void startPathFinding(PathFindingStep pathFinding) {
        // The progress is shown before the task starts, so it is already up when the task reports
        // through PathFindingCallback.
        showLoadingDialog();
        PathFindingTask task = new PathFindingTask(mapView,
                plan.getPathfindingScale(),
                pathFinding.getStart().getPosition(),
                pathFinding.getEnd().getPosition(),
                plan.getPathfindingX(),
                plan.getPathfindingY(),
                0);
        task.setCallback(new PathFindingCallback(this));
        task.start();
    }

    /**
     * Keeps the marker for later refreshes, hides the title when it is empty and hides the result
     * list when the adapter has no rows.
     */
    public void showItemDetails(MapMarker item) {
        selectedItem = item;
        String title = item.getTitle();

        // Get the title
        if (!TextUtils.isEmpty(title)) {
            waypointTitle.setText(title);
            waypointTitle.setVisibility(View.VISIBLE);
        } else {
            waypointTitle.setVisibility(View.GONE);
        }

        // Bind the list
        final SearchResultsAdapter adapter = new SearchResultsAdapter(this, getActivity(), item);
        waypointList.setAdapter(adapter);

        if (waypointList.getAdapter().getCount() == 0) {
            waypointList.setVisibility(View.GONE);
        } else {
            waypointList.setVisibility(View.VISIBLE);
        }

        // The route buttons are rebound on every call, so they always act on the marker shown
        // last.
        if (hasPathFinding) {
            // Display the source/destination buttons
            waypointRouteLayout.setVisibility(item.isPathFindable() ? View.VISIBLE : View.GONE);

            routeStartButton.setOnClickListener(new StartStepClickListener(this, item));

            routeDestinationButton.setOnClickListener(new DestinationStepClickListener(this, item));
        }
    }

    /**
     * Closing the route panel first means at most one of the two top panels slides in at a time.
     */
    public void slideInWaypoint() {
        if (routeVisible) {
            slideOutRoute(500);
        }

        // Starts one panel height above its place and slides down; with a measured height of 300
        // px it starts 300 px higher.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -waypointLayout.getMeasuredHeight(), 0);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateStrongInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                waypointVisible = true;
                waypointLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        waypointLayout.startAnimation(anim);
    }

    public void slideOutWaypoint(int duration) {
        // Before the layout is measured, getMeasuredHeight returns 0 and the slide has no
        // distance, but the view is still set to GONE when the animation ends.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -waypointLayout.getMeasuredHeight());
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateStrongInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                waypointVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // nothing

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                waypointLayout.setVisibility(View.GONE);
            }
        });

        waypointLayout.startAnimation(anim);
    }

    /**
     * Slides the POI panel right by its own width and hides it at the end; poisVisible is not
     * changed here.
     */
    public void slideOutPois(int duration) {
        TranslateAnimation anim = new TranslateAnimation(0, poisAnimLayout.getMeasuredWidth(), 0, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new BounceInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // nothing

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                poisAnimLayout.setVisibility(View.GONE);
            }
        });
        poisAnimLayout.startAnimation(anim);
    }

    public void slideInPois() {
        // The mirror of slideOutPois: the panel becomes visible at the start and slides in from
        // the right.
        TranslateAnimation anim = new TranslateAnimation(poisAnimLayout.getMeasuredWidth(), 0, 0, 0);
        anim.setDuration(500);
        anim.setInterpolator(new BounceInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                poisAnimLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // nothing
            }
        });
        poisAnimLayout.startAnimation(anim);
    }

    /**
     * Closes the marker panel first, then fills both fields from the host's endpoints, using the
     * placeholder texts where an endpoint is missing.
     */
    public void slideInRoute() {
        if (waypointVisible) {
            slideOutWaypoint(500);
        }

        MapMarker start = ((MapViewerCallbacks) getActivity()).getStartStep();
        MapMarker end = ((MapViewerCallbacks) getActivity()).getEndStep();

        routeStart.setText(start == null ? getString(R.string.map_search_start) : start.getName());
        routeDestination.setText(end == null ? getString(R.string.map_search_end) : end.getName());

        TranslateAnimation anim = new TranslateAnimation(0, 0, -routeLayout.getMeasuredHeight(), 0);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateStrongInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                routeVisible = true;
                routeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // nothing
            }
        });

        routeLayout.startAnimation(anim);
    }

    public void slideOutRoute(int duration) {
        // Same as slideOutWaypoint, but for the route panel and routeVisible.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -routeLayout.getMeasuredHeight());
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateStrongInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                routeVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                routeLayout.setVisibility(View.GONE);
            }
        });

        routeLayout.startAnimation(anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Signals a data refresh
        if (resultCode == 2) {
            if (selectedItem != null && selectedItem instanceof MapRefreshable)
                ((MapRefreshable) selectedItem).getRefresher().refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Each back press closes one panel, the marker panel first; only when neither is visible
        // does the superclass handle it.
        if (waypointVisible) {
            slideOutWaypoint(500);
            return true;
        } else if (routeVisible) {
            slideOutRoute(500);
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public void onLocationChanged(LocationPosition position) {
        Timber.v("Location changed, new position => %s", position.toString());

        // Every new position is passed straight to the map view.
        mapView.setNewRelativePosition(position);
    }

    @Override
    public void onOrientationUnavailable() {
        // Do nothing
    }

    @Override
    public void onOrientationChanged(float angle) {
        // The angle comes in radians; it is negated in degrees and then shifted by the plan's
        // declination, so an input of pi/2 with a declination of 2 gives -88.
        angle = (float) (-Math.toDegrees(angle));
        angle += compass.declination;

        mapView.setNewLocationDirection(angle);
    }

    /**
     * A disabled GPS only shows the request dialog, and tracking still starts; a GpsException
     * shows a message and returns, leaving locationState unchanged.
     */
    final void startLocationTracking() {

        // Check gps availability
        try {
            if (!DeviceUtils.isGpsEnabled()) {
                showGpsRequestDialog();
            }
        } catch (GpsException e) {
            showMessageOnUiThread(getString(R.string.gps_unavailable));
            return;
        }

        locationState = ActivationState.ACTIVATED;
        // While tracking is active the button shows the "location off" icon, so the next tap
        // offers to stop.
        compassButton.setImageResource(R.drawable.ic_action_location_off_holo_dark);

        if (locationTracker != null) {
            locationTracker.start();
        }
        if (orientationSensor != null) {
            orientationSensor.register(this);
        }
    }

    /**
     * Safe to call when tracking never started, since the null tracker and sensor are skipped.
     */
    final void stopLocationTracking() {
        locationState = ActivationState.NONE;
        compassButton.setImageResource(R.drawable.ic_action_location_found_holo_dark);

        if (locationTracker != null) {
            locationTracker.stop();
        }
        if (orientationSensor != null) {
            orientationSensor.unregister();
        }
    }

    /**
     * Cancel stops the tracking that startLocationTracking has already begun; OK opens the system
     * location settings and leaves tracking running.
     */
    private void showGpsRequestDialog() {
        final CustomDialog gpsDialog = CustomDialog.newInstance(null, getString(R.string.gps_request));

        gpsDialog.setCancelable(false);
        gpsDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopLocationTracking();
            }
        });

        gpsDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        gpsDialog.show(getFragmentManager(), "requestgpsdialog");
    }

    void setMap3dEnabled(boolean enabled) {
        if (enabled) {
            // The glow radius is dpToPx(10) capped at 25, so a result of 30 gives 25 and a result
            // of 15 gives 15.
            map3dText.setShadowLayer(Math.min(25, DisplayUtils.dpToPx(10)), 0, 0, getActivity().getResources().getColor(R.color.holo_blue_light));
            map3dText.setTextColor(textColorHighlight);
        } else {
            map3dText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            map3dText.setTextColor(textColorNormal);
        }
    }
}
