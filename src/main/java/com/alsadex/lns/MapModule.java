package com.alsadex.lns;

import android.content.Context;

import com.alsadex.Application;
import com.alsadex.dao.BoothDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MapLocationDao;
import com.alsadex.dao.MvLnsDao;
import com.alsadex.dao.PlanDao;
import com.alsadex.models.Booth;
import com.alsadex.models.MapLocation;
import com.alsadex.models.MvLns;
import com.alsadex.models.Plan;
import com.alsadex.models.Poi;
import com.alsadex.modules.map.gl.MapMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map module (dispatch module id = its MapModule row's id): its plans in their order, what
 * stands on each (POIs, entities, booths), and the ends of the last route found.
 */
public class MapModule extends BaseModule {

    private static MapMarker startMarker;
    private static MapMarker destinationMarker;

    private final long eventId;
    private final String dispatchModuleId;

    public MapModule(long eventId, String dispatchModuleId) {
        this.eventId = eventId;
        this.dispatchModuleId = dispatchModuleId;
    }

    /** The module key of the map home button. */
    public static String getModuleKey() {
        return "map";
    }

    private static DaoSession session(long eventId) {
        return Application.getInstance().getDaoSession(eventId);
    }

    @Override
    public String getModuleId() {
        return dispatchModuleId;
    }

    public com.alsadex.models.MapModule getMapModule() {
        return session(eventId).getMapModuleDao().load(dispatchModuleId);
    }

    public List<Plan> getPlans() {
        return session(eventId).getPlanDao().queryBuilder().where(PlanDao.Properties.ModuleId.eq(dispatchModuleId))
                .orderAsc(PlanDao.Properties.Sort).list();
    }

    public Plan getPlan(String planId) {
        return session(eventId).getPlanDao().load(planId);
    }

    /** The selection and the route can be cleared on plans that have routes. */
    public boolean hasClearAction(long eventId, String planId) {
        final Plan plan = session(eventId).getPlanDao().load(planId);
        return plan != null && plan.hasPF();
    }

    /** The POIs placed on the plan, each once. */
    public List<Poi> getPois(String planId) {
        final Map<String, Poi> pois = new LinkedHashMap<>();
        for (MapLocation location : locations(planId, MapLocation.TARGET_TYPE_POI)) {
            final Poi poi = location.getTargetPoi();
            if (poi != null) {
                pois.put(poi.getId(), poi);
            }
        }
        return new ArrayList<>(pois.values());
    }

    /** The places on the plan of the entities of these ids. */
    public List<MapLocation> getExhibitorLocations(String planId, String[] exhibitorIds) {
        return session(eventId).getMapLocationDao().queryBuilder().where(MapLocationDao.Properties.MapId.eq(planId),
                MapLocationDao.Properties.TargetType.eq(MapLocation.TARGET_TYPE_LNS),
                MapLocationDao.Properties.TargetId.in((Object[]) exhibitorIds)).list();
    }

    /** The module's named booths whose name holds the text (any case): those of the plan first, then by name. */
    public List<Booth> searchBooths(final String planId, String text) {
        final List<Object> planIds = new ArrayList<>();
        for (Plan plan : getPlans()) {
            planIds.add(plan.getId());
        }
        final List<Booth> booths = session(eventId).getBoothDao().queryBuilder().where(BoothDao.Properties.MapId.in(planIds),
                BoothDao.Properties.Name.like("%" + text.trim() + "%")).list();
        Collections.sort(booths, new Comparator<Booth>() {
            @Override
            public int compare(Booth a, Booth b) {
                final boolean aHere = a.getMapId().equals(planId);
                if (aHere != b.getMapId().equals(planId)) {
                    return aHere ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return booths;
    }

    private List<MapLocation> locations(String planId, String targetType) {
        return session(eventId).getMapLocationDao().queryBuilder().where(MapLocationDao.Properties.MapId.eq(planId),
                MapLocationDao.Properties.TargetType.eq(targetType)).list();
    }

    /** Every plan of the event, in their order. */
    public static List<Plan> getPlans(long eventId) {
        return session(eventId).getPlanDao().queryBuilder().orderAsc(PlanDao.Properties.Sort).list();
    }

    /** The ids of the entities of the user's visit (favourites) placed on the plan. */
    public static String[] getExhibitorIds(long eventId, String planId) {
        final List<Object> placed = new ArrayList<>();
        for (MapLocation location : new MapModule(eventId, null).locations(planId, MapLocation.TARGET_TYPE_LNS)) {
            placed.add(location.getTargetId());
        }
        final List<String> ids = new ArrayList<>();
        for (MvLns visit : session(eventId).getMvLnsDao().queryBuilder()
                .where(MvLnsDao.Properties.EntId.in(placed), MvLnsDao.Properties.Favorite.eq(true)).list()) {
            ids.add(visit.getEntId());
        }
        return ids.toArray(new String[ids.size()]);
    }

    public static boolean hasMapModule(long eventId) {
        return session(eventId).getMapModuleDao().count() > 0;
    }

    /** The map module the plan belongs to, in the current event. */
    public static String resolveDispatchModuleId(Context context, String planId) {
        final Plan plan = session(Application.getInstance().getCurrentEventId()).getPlanDao().load(planId);
        return plan == null ? null : plan.getModuleId();
    }

    public static MapMarker getStartMarker() {
        return startMarker;
    }

    public static MapMarker getDestinationMarker() {
        return destinationMarker;
    }

    /** Kept as the ends of the last route found, to draw it again on a plan opened later. */
    public static void setRouteEnds(MapMarker start, MapMarker destination) {
        startMarker = start;
        destinationMarker = destination;
    }
}
