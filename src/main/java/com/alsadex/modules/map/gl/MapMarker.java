package com.alsadex.modules.map.gl;

import android.graphics.Point;

import com.alsadex.models.LnsEntity;
import com.alsadex.models.Plan;

import java.util.List;

/**
 * Something on a plan that can be selected and be an end of a route (a booth).
 */
public interface MapMarker {

    String getTitle();

    String getName();

    /** The id of the plan it stands on. */
    String getMapId();

    /** The id it is known by outside the map. */
    Object getRefId();

    /** The entities placed at it. */
    List<LnsEntity> getLnsList();

    /** The other plans it leads to, without the plan of that id. */
    List<Plan> getPlansWithoutCurrentMapId(String mapId);

    boolean isPathFindable();

    /** Where it stands, in plan coordinates; null when it has no place. */
    Point getPosition();

    SelectType getSelectType();

    void setSelectType(SelectType selectType);
}
