/*
 * Turns pathfinding outcomes into UI on the map viewer fragment. Each failure callback shows a
 * message and hides the loading dialog, and a found path is handed to the map view.
 */
package com.alsadex.modules.map.viewer;

import com.alsadex.modules.map.pathfinding.PathFindingListener;
import com.alsadex.modules.map.pathfinding.PathSegment;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;

/**
 * The callback class for pathfinding results.
 */
class PathFindingCallback implements PathFindingListener {
    final MapViewerFragment fragment;

    PathFindingCallback(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onPathNotFound() {
        // Path-not-found and route-not-found share this message. The invalid start, end, route and
        // selection cases and the dismissed error all show the wrong departure/arrival message
        // instead.
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_not_found));
        this.fragment.hideLoadingDialog();
    }

    @Override
    public void onInvalidStart() {
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_wrong_departure_arrival));
        this.fragment.hideLoadingDialog();
    }

    @Override
    public void onInvalidEnd() {
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_wrong_departure_arrival));
        this.fragment.hideLoadingDialog();
    }

    @Override
    public void onInvalidRoute() {
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_wrong_departure_arrival));
        this.fragment.hideLoadingDialog();
    }

    @Override
    public void onInvalidSelection() {
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_wrong_departure_arrival));
        this.fragment.hideLoadingDialog();
    }

    @Override
    public void onErrorDismissed() {
        // Here the dialog is hidden before the message is shown, the reverse of the other failure
        // callbacks.
        this.fragment.hideLoadingDialog();
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_wrong_departure_arrival));
    }


    @Override
    public void onRouteNotFound() {
        this.fragment.showMessageOnUiThread(this.fragment.getString(R.string.pathfinding_not_found));
        this.fragment.hideLoadingDialog();
    }

    @Override
    public void onPathFound(ArrayList<PathSegment> path) {
        // The dialog is hidden first, and then the segments are passed to the map view to draw.
        this.fragment.hideLoadingDialog();

        this.fragment.mapView.setPathFinding(path);
    }
}
