/*
 * Map marker entity that resolves what it points at and where it sits. The targetType picks which
 * DAO the three target getters load targetId from, and they share one cached targetObject.
 * getCoords uses stored x and y when both are set, otherwise the center of a matching booth's
 * bounding box, and caches the point.
 */
package com.alsadex.models;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alsadex.Application;
import com.alsadex.dao.BoothDao;
import com.alsadex.utils.CollectionUtils;

import de.greenrobot.dao.DaoException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapLocation extends MapLocationBase {

    public static final String TARGET_TYPE_LNS = "lns";
    public static final String TARGET_TYPE_POI = "poi";
    public static final String TARGET_TYPE_MAP = "map";

    private Point coords;

    /**
     * Shared by the three target getters; call resetTarget after changing targetId or targetType,
     * or the earlier object keeps being returned.
     */
    @JsonIgnore
    private transient Object targetObject;

    public MapLocation() {
	super();
    }

    public MapLocation(String id) {
	super(id);
    }

    public MapLocation(String id, String name, String targetType, String targetId, String boothId, String mapId, Integer x, Integer y, String moduleId) {
	super(id, name, targetType, targetId, boothId, mapId, x, y, moduleId);
    }

    public Poi getTargetPoi() {
	// Any other target type returns null without touching the cache or the session.
	if (!TARGET_TYPE_POI.equals(targetType)) {
	    return null;
	}

	if (targetObject == null) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }

	    targetObject = daoSession.getPoiDao().load(targetId);
	}

	return (Poi) targetObject;
    }

    public LnsEntity getTargetLns() {
	if (!TARGET_TYPE_LNS.equals(targetType)) {
	    return null;
	}

	if (targetObject == null) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }

	    targetObject = daoSession.getLnsEntityDao().load(targetId);
	}

	return (LnsEntity) targetObject;
    }

    public Plan getTargetMap() {
	if (!TARGET_TYPE_MAP.equals(targetType)) {
	    return null;
	}

	if (targetObject == null) {
	    if (daoSession == null) {
		throw new DaoException("Entity is detached from DAO context");
	    }

	    targetObject = daoSession.getPlanDao().load(targetId);
	}

	return (Plan) targetObject;
    }

    public Point getCoords(long eventId) {
	if (this.coords == null) {
	    if (x != null && y != null) {
		this.coords = new Point(x, y);
	    } else if (!TextUtils.isEmpty(getBoothId())) {
		// Uses the event's DAO session from the application rather than this entity's session,
		// matching booths by link and map id.
		final List<Booth> booths = Application.getInstance().getDaoSession(eventId).getBoothDao().queryBuilder()
			.where(BoothDao.Properties.Link.eq(boothId), BoothDao.Properties.MapId.eq(mapId)).list();

		if (!CollectionUtils.isEmpty(booths)) {
		    // Center of the first booth having a bounding box
		    for (Booth booth : booths) {
			final RectF rect = booth.getBoundingBox();

			if (rect == null) {
			    continue;
			}

			// The center is truncated to int: a box from 10 to 21 gives centerX 15.5 and x 15.
			this.coords = new Point((int) rect.centerX(), (int) rect.centerY());
			break;
		    }
		}
	    }
	}

	// Null when neither coordinates nor a booth with a bounding box exist; null is not cached, so
	// the lookup repeats on the next call.
	return this.coords;
    }

    /** Reset targetObject */
    public void resetTarget() {
	targetObject = null;
    }
}
