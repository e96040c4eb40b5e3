package com.alsadex.modules.map.viewer;

import com.alsadex.modules.map.gl.MapGLSurfaceView;

/**
 * Told when the user drags the map. The viewer keeps the camera where the user leaves it: the map
 * does not follow the user's position (tracking only draws it), so there is nothing to stop.
 */
class MapMovedListener implements MapGLSurfaceView.OnMapMovedListener {
    final MapViewerFragment fragment;

    MapMovedListener(MapViewerFragment f) {
        this.fragment = f;
    }

    @Override
    public void onMapMoved() {
    }
}
