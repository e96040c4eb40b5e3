package com.alsadex.modules.map.gl;

import com.alsadex.models.LnsEntity;

/**
 * What a tap on the map selected: a marker (a booth, or the way to another plan of the route), an
 * entity placed on the plan, a link to another plan, or nothing.
 */
public interface MapEventCallback {

    void onLnsSelected(LnsEntity lnsEntity);

    void onMarkerSelected(MapMarker marker);

    void onMapTapped();

    void onPlanSelected(String planId);
}
