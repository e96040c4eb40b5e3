/*
 * Handles the booth chosen as route destination. It stores the booth as the end step in the
 * hosting activity, shows its name in the destination field and sets it on the map view. The
 * hosting activity must implement MapViewerCallbacks.
 */
package com.alsadex.modules.map.viewer;

import com.alsadex.models.Booth;
import com.alsadex.modules.map.dialog.BoothSelectionListener;

/**
 * The callback class for when a new destination has been selected.
 */
class DestinationBoothListener implements BoothSelectionListener {
    final MapViewerFragment fragment;
    DestinationBoothListener(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onBoothSelected(Booth booth) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setEndStep(booth);
        this.fragment.routeDestination.setText(booth.getName());
        this.fragment.mapView.setDestination(booth);
    }

}
