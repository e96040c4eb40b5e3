package com.alsadex.modules.map.viewer;

import com.alsadex.remote.dispatch.LnsDispatcher;
import com.alsadex.models.LnsEntity;
import com.alsadex.modules.map.gl.MapEventCallback;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.modules.map.gl.SelectType;

/**
 * Listener for the map's events: selections and taps.
 */
class MapEventListener implements MapEventCallback {
    final MapViewerFragment fragment;

    MapEventListener(MapViewerFragment f){
        this.fragment=f;
    }
    /**
     * Called when a lns selector has been clicked.
     * This method can be called repeatedly.
     *
     * @param lnsEntity The object that was clicked.
     */
    @Override
    public void onLnsSelected(LnsEntity lnsEntity) {
        // A null entity is ignored. Otherwise the entity id is dispatched for the current event.
        if (lnsEntity != null) {
            LnsDispatcher dispatchLns = new LnsDispatcher((this.fragment.getActivity()), this.fragment.getEventId());
            dispatchLns.open(lnsEntity.getId());
        }
    }

    /**
     * Called when a marker selector has been clicked.
     * This method can be called repeatedly.
     *
     * @param marker The marker that was clicked.
     */
    @Override
    public void onMarkerSelected(MapMarker marker) {

        SelectType selectType = marker.getSelectType();

        // NEXT and PREVIOUS markers move along the route through the host. Any other type shows
        // its details.
        if (selectType == SelectType.NEXT) {
            ((MapViewerCallbacks)this.fragment.getActivity()).navigateToNext(marker);
        }else if (selectType == SelectType.PREVIOUS) {
            ((MapViewerCallbacks)this.fragment.getActivity()).navigateToPrevious(marker);
        }else{
            this.fragment.showItemDetails(marker);
            // The waypoint panel slides in only when hidden, so repeated selections do not restart
            // it.
            if (!this.fragment.waypointVisible) {
                this.fragment.slideInWaypoint();
            }
        }
    }

    /**
     * Called when the map selector has been tapped on.
     */
    @Override
    public void onMapTapped() {
        // A tap on the map hides whichever panels are open, both with the argument 500.
        if (this.fragment.waypointVisible) {
            this.fragment.slideOutWaypoint(500);
        }

        if (this.fragment.routeVisible) {
            this.fragment.slideOutRoute(500);
        }
    }


    /**
     * Called when a plan has been selected.
     * This methode can be called repeatedly
     *
     * @param planId the plan id
     */
    @Override
    public void onPlanSelected(String planId) {

        ((MapViewerCallbacks)this.fragment.getActivity()).openMap(this.fragment.getDispatchModuleId(),planId);

    }

}
