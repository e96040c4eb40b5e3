package com.alsadex.modules.map.viewer;

import android.view.View;

/**
 * The Class ZoomResetListener updates the map camera and toggles the route panel.
 */
class ZoomResetListener implements View.OnClickListener {
    final MapViewerFragment fragment;
    ZoomResetListener(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onClick(View v) {
        // The camera is reset, and then the route panel toggles based on routeVisible.
        this.fragment.mapView.updateCamera(false, false,false);
        if (this.fragment.routeVisible) {
        	this.fragment.slideOutRoute(500);
        } else {
        	this.fragment.slideInRoute();
        }
    }
}
