package com.alsadex.modules.map.pathfinding;

import android.graphics.PointF;

/**
 * A straight piece of a path on a plan, in plan coordinates.
 */
public class PathSegment {

    private final PointF start;
    private final PointF end;

    public PathSegment(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
