package com.alsadex.modules.map.viewer;

import android.view.View;

/**
 * The Class RecenterListener updates the map camera when clicked.
 */
class RecenterListener implements View.OnClickListener {
    final MapViewerFragment fragment;
    RecenterListener(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onClick(View v) {
        // The first camera flag is true here. ZoomResetListener passes false.
        this.fragment.mapView.updateCamera(true, false, false);
    }
}
