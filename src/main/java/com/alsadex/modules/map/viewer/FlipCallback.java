package com.alsadex.modules.map.viewer;

import com.alsadex.libs.flipimageview.FlipImageCallback;
import com.alsadex.models.Poi;

/**
 * A class to hold flip feature data.
 */
class FlipCallback implements FlipImageCallback {
    final MapViewerFragment fragment;
    private Poi poi;

    public FlipCallback(MapViewerFragment f,Poi poi) {
        fragment=f;
        this.poi = poi;

    }

    @Override
    public void onFlipped(boolean flipped) {

        // The flip is recorded both on the map view and on the host, keyed by the POI id, so
        // isFlipped reflects it.
        this.fragment.mapView.setPoiFlipped(poi, flipped);
        ((MapViewerCallbacks) this.fragment.getActivity()).setFlipped(poi.getId(), flipped);
    }

    @Override
    public void onFlipStarted() {
        //Nothing to do here
    }

    @Override
    public void onFlipFinished() {
        //Nothing to do here
    }
}
