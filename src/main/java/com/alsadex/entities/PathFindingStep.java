package com.alsadex.entities;

import com.alsadex.models.Plan;
import com.alsadex.modules.map.gl.MapMarker;

/**
 * One leg of a route: the way across one plan, from its start marker to its end marker (the route's
 * ends, or the markers leading to the previous and next plans).
 */
public class PathFindingStep {

    private final Plan map;
    private final MapMarker start;
    private final MapMarker end;

    public PathFindingStep(Plan map, MapMarker start, MapMarker end) {
        this.map = map;
        this.start = start;
        this.end = end;
    }

    public Plan getMap() {
        return map;
    }

    public MapMarker getStart() {
        return start;
    }

    public MapMarker getEnd() {
        return end;
    }
}
