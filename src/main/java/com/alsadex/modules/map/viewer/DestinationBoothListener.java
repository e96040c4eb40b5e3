package com.alsadex.modules.map.viewer;

import com.alsadex.models.GEBooth;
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
    public void onBoothSelected(GEBooth booth) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setStartStep(booth);
        this.fragment.routeDestination.setText(booth.getBoothName());
        this.fragment.mapView.setDestination(booth);
    }

}
