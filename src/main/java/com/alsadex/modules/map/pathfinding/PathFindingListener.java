package com.alsadex.modules.map.pathfinding;

import java.util.ArrayList;

/**
 * Told how a path search ended. Called on the searching thread.
 */
public interface PathFindingListener {

    /** No way leads from the start to the end. */
    void onPathNotFound();

    /** The start is off the grid or in a wall. */
    void onInvalidStart();

    /** The end is off the grid or in a wall. */
    void onInvalidEnd();

    /** The plan has no pathfinding grid. */
    void onInvalidRoute();

    /** The start or the end is missing. */
    void onInvalidSelection();

    void onErrorDismissed();

    void onRouteNotFound();

    void onPathFound(ArrayList<PathSegment> path);
}
