package com.alsadex.modules.basic;

import android.app.Activity;

import com.alsadex.Application;
import com.alsadex.dao.BoothDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MapLocationDao;
import com.alsadex.entities.PathFindingStep;
import com.alsadex.lns.MapModule;
import com.alsadex.models.Booth;
import com.alsadex.models.MapLocation;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.modules.map.gl.SelectType;
import com.alsadex.modules.map.pathfinding.RouteRequest;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out, off the UI thread, the plans a route goes through from its start marker to its end
 * marker, the fewest plan changes first: a plan leads to another through a booth with a "map" link
 * to it, and the way goes on from the booth of the other plan that links back (or, with no link
 * back, the booth under the same link id, such as the same lift). Each plan gives one
 * PathFindingStep, from the route's start or the booth the route arrives at (PREVIOUS) to the
 * route's end or the booth that leads on (NEXT). The steps, none when no plans join the ends, go
 * to the request's listener on the UI thread.
 */
public class RouteTask extends Thread {

    private final Activity activity;
    private final RouteRequest request;

    public RouteTask(Activity activity, RouteRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        final ArrayList<PathFindingStep> steps = findSteps(Application.getInstance().getCurrentDaoSession(),
                request.getStart(), request.getEnd());
        if (!steps.isEmpty()) {
            MapModule.setRouteEnds(request.getStart(), request.getEnd());
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.getCallback().setPathSteps(steps, request.isRecompute());
            }
        });
    }

    private static ArrayList<PathFindingStep> findSteps(DaoSession session, MapMarker start, MapMarker end) {
        final ArrayList<PathFindingStep> steps = new ArrayList<>();
        if (start == null || end == null) {
            return steps;
        }
        // Breadth first over the plans; for each plan reached, the passage it was reached by.
        final Map<String, Booth[]> reachedBy = new HashMap<>();
        final Deque<String> plans = new ArrayDeque<>();
        reachedBy.put(start.getMapId(), null);
        plans.add(start.getMapId());
        while (!plans.isEmpty() && !reachedBy.containsKey(end.getMapId())) {
            final String planId = plans.poll();
            for (MapLocation link : links(session).where(MapLocationDao.Properties.MapId.eq(planId)).list()) {
                final String next = link.getTargetId();
                final Booth exit = booth(session, planId, link.getBoothId());
                final Booth entry = entry(session, next, planId, link.getBoothId());
                if (!reachedBy.containsKey(next) && exit != null && entry != null) {
                    reachedBy.put(next, new Booth[]{exit, entry});
                    plans.add(next);
                }
            }
        }
        if (!reachedBy.containsKey(end.getMapId())) {
            return steps;
        }
        MapMarker legEnd = end;
        for (String planId = end.getMapId(); ; ) {
            final Booth[] passage = reachedBy.get(planId);
            final MapMarker legStart = passage == null ? start : passage[1];
            steps.add(0, new PathFindingStep(session.getPlanDao().load(planId), legStart, legEnd));
            if (passage == null) {
                break;
            }
            passage[1].setSelectType(SelectType.PREVIOUS);
            passage[0].setSelectType(SelectType.NEXT);
            legEnd = passage[0];
            planId = passage[0].getMapId();
        }
        return steps;
    }

    private static QueryBuilder<MapLocation> links(DaoSession session) {
        return session.getMapLocationDao().queryBuilder()
                .where(MapLocationDao.Properties.TargetType.eq(MapLocation.TARGET_TYPE_MAP),
                        MapLocationDao.Properties.BoothId.isNotNull());
    }

    /** Where the way goes on in plan planId when coming from plan fromPlanId through the booth linked as boothLink. */
    private static Booth entry(DaoSession session, String planId, String fromPlanId, String boothLink) {
        final List<MapLocation> back = links(session).where(MapLocationDao.Properties.MapId.eq(planId),
                MapLocationDao.Properties.TargetId.eq(fromPlanId)).list();
        final Booth entry = back.isEmpty() ? null : booth(session, planId, back.get(0).getBoothId());
        return entry != null ? entry : booth(session, planId, boothLink);
    }

    /** The booth of that link id on the plan, if it has a place. */
    private static Booth booth(DaoSession session, String planId, String link) {
        final List<Booth> booths = session.getBoothDao().queryBuilder()
                .where(BoothDao.Properties.MapId.eq(planId), BoothDao.Properties.Link.eq(link)).list();
        for (Booth booth : booths) {
            if (booth.isPathFindable()) {
                return booth;
            }
        }
        return null;
    }
}
