package com.alsadex.modules.map.viewer;

import com.alsadex.models.Booth;
import com.alsadex.modules.map.dialog.BoothSelectionListener;

/**
 * The Class StartBoothListener is the callback for when a new
 * booth has been selected as a starting location.
 */
class StartBoothListener implements BoothSelectionListener {
    final MapViewerFragment fragment;
    StartBoothListener(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onBoothSelected(Booth booth) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setStartStep(booth);
        this.fragment.routeStart.setText(booth.getName());
        this.fragment.mapView.setStart(booth);
    }

}
