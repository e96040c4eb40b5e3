package com.alsadex.modules.map.pathfinding;

import com.alsadex.entities.PathFindingStep;

import java.util.ArrayList;

/**
 * Gets the legs of a route, one per plan, in order; an empty list when no route joins the ends.
 */
public interface MapSelectionListener {

    void setPathSteps(ArrayList<PathFindingStep> pathSteps, boolean reroute);
}
