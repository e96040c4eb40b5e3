package com.alsadex.modules.map.viewer;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;

import com.alsadex.modules.map.gl.MapListener;

/**
 * The callback class for when the map has been fully loaded.
 */
class MapCallback implements MapListener {
    final MapViewerFragment fragment;

    MapCallback(MapViewerFragment f) {
        this.fragment = f;
    }

    @Override
    public void onMapReady() {
        //This method is called in the worker thread
        // The user may have left the screen while the map loaded.
        final Activity activity = this.fragment.getActivity();
        if (activity == null) {
            return;
        }
        this.fragment.loadPathFinding();
        this.fragment.loadExhibitorLocations();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // View calls are posted to the UI thread. Any exception there, including a
                // detached activity, is ignored.
                try {
                    ((ActionBarActivity)fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                    fragment.mapView.invalidate();
                }catch (Exception e){

                }


            }
        });
    }
}
