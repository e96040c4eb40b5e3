package com.alsadex.modules.map.pathfinding;

import com.alsadex.modules.map.gl.MapMarker;

/**
 * A route to work out between two markers, and who gets its legs. recompute asks the receiver to
 * show the route again from its start.
 */
public class RouteRequest {

    private final boolean recompute;
    private final MapMarker start;
    private final MapMarker end;
    private MapSelectionListener callback;

    public RouteRequest(boolean recompute, MapMarker start, MapMarker end) {
        this.recompute = recompute;
        this.start = start;
        this.end = end;
    }

    public boolean isRecompute() {
        return recompute;
    }

    public MapMarker getStart() {
        return start;
    }

    public MapMarker getEnd() {
        return end;
    }

    public MapSelectionListener getCallback() {
        return callback;
    }

    public void setCallback(MapSelectionListener callback) {
        this.callback = callback;
    }
}
