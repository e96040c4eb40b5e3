package com.alsadex.models;

import android.graphics.Point;
import android.graphics.RectF;

import com.alsadex.common.shape.ShapeUtils;
import com.alsadex.dao.MapLocationDao;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.modules.map.gl.SelectType;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * A booth drawn on a plan; its link is the booth id that map locations point at. It is the map's
 * marker: it can be selected and be an end of a route.
 */
public class Booth extends BoothBase implements MapMarker {

    private transient SelectType selectType = SelectType.NONE;

    public Booth() {
        super();
    }

    public Booth(Long id) {
        super(id);
    }

    public Booth(Long id, String mapId, String link, String name, Integer colorStroke, Integer colorFill, String innerBox,
            Integer shapeType, String shapeValues) {
        super(id, mapId, link, name, colorStroke, colorFill, innerBox, shapeType, shapeValues);
    }

    /** The box around the booth's shape, or null when it has none. */
    public RectF getBoundingBox() {
        return shapeType == null ? null : ShapeUtils.getBoundingBox(shapeType, shapeValues);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public Object getRefId() {
        return link != null ? link : id;
    }

    /** The centre of its box. */
    @Override
    public Point getPosition() {
        final RectF box = getBoundingBox();
        return box == null ? null : new Point((int) box.centerX(), (int) box.centerY());
    }

    @Override
    public boolean isPathFindable() {
        return getPosition() != null;
    }

    @Override
    public List<LnsEntity> getLnsList() {
        final List<LnsEntity> entities = new ArrayList<>();
        for (MapLocation location : getLocations(MapLocation.TARGET_TYPE_LNS)) {
            if (location.getTargetLns() != null) {
                entities.add(location.getTargetLns());
            }
        }
        return entities;
    }

    @Override
    public List<Plan> getPlansWithoutCurrentMapId(String currentMapId) {
        final List<Plan> plans = new ArrayList<>();
        for (MapLocation location : getLocations(MapLocation.TARGET_TYPE_MAP)) {
            final Plan plan = location.getTargetMap();
            if (plan != null && !plan.getId().equals(currentMapId)) {
                plans.add(plan);
            }
        }
        return plans;
    }

    @Override
    public SelectType getSelectType() {
        return selectType;
    }

    @Override
    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
    }

    /** The module's locations of that target type standing at this booth: on its plan, under its link. */
    private List<MapLocation> getLocations(String targetType) {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession.getMapLocationDao().queryBuilder().where(MapLocationDao.Properties.BoothId.eq(link),
                MapLocationDao.Properties.MapId.eq(mapId), MapLocationDao.Properties.TargetType.eq(targetType)).list();
    }
}
