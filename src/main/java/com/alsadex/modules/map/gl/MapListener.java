package com.alsadex.modules.map.gl;

/**
 * Told when the map has loaded its plan. Called on the loading thread, not the UI thread.
 */
public interface MapListener {

    void onMapReady();
}
