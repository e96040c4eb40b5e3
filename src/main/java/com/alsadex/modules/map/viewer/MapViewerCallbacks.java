package com.alsadex.modules.map.viewer;

import com.alsadex.entities.PathFindingStep;
import com.alsadex.modules.map.gl.MapMarker;

/**
 * Callbacks that the activity hosting the map viewer provides.
 */
public interface MapViewerCallbacks {

    /**
     * Gets the starting step.
     *
     * @return the starting step.
     */
    public MapMarker getStartStep();

    /**
     * Gets the ending step.
     *
     * @return the ending step.
     */
    public MapMarker getEndStep();

    /**
     * Gets a path finding step.
     *
     * @param id the id
     * @return the path finding step.
     */
    public PathFindingStep getPathFindingStep(String id);


    /**
     * Null clears the start step, as ClearSelectionListener does.
     */
    public void setStartStep(MapMarker startStep);

    public void setEndStep(MapMarker endStep);

    public void openMap(String dispatchId, String mapId);

    /**
     * Flip state is keyed by POI id and read back through isFlipped.
     */
    public void setFlipped(String poiId, boolean flipped);

    public boolean isFlipped(String poiId);

    public void navigateToPrevious(MapMarker marker);

    public void navigateToNext(MapMarker marker);

    /**
     * Called once the viewer's map has finished loading.
     */
    public void onMapLoaded();

}
