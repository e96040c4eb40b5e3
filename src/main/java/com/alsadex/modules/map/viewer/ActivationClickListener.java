package com.alsadex.modules.map.viewer;

import android.view.View;

/**
 * The Class ActivationClickListener is called when a user clicks on the
 * location tracking icon.
 */
class ActivationClickListener implements View.OnClickListener {
    final MapViewerFragment fragment;

    ActivationClickListener(MapViewerFragment f){
        fragment=f;
    }
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the NONE and ACTIVATED states react. Any other state ignores the click.
        if (fragment.locationState == ActivationState.NONE) {
            fragment.startLocationTracking();
        } else if (fragment.locationState == ActivationState.ACTIVATED) {
            fragment.stopLocationTracking();
            // Stopping tracking also deactivates location display on the map view.
            fragment.mapView.deactivate();
        }
    }

}
