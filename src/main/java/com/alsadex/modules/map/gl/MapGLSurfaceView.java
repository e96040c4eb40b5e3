package com.alsadex.modules.map.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alsadex.Application;
import com.alsadex.common.location.tracking.LocationPosition;
import com.alsadex.common.shape.ShapeUtils;
import com.alsadex.dao.BoothDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MapLocationDao;
import com.alsadex.dao.WallDao;
import com.alsadex.entities.PathFindingStep;
import com.alsadex.models.Booth;
import com.alsadex.models.MapLocation;
import com.alsadex.models.Plan;
import com.alsadex.models.Poi;
import com.alsadex.models.Wall;
import com.alsadex.modules.map.pathfinding.PathSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the map's OpenGL renderer (image tiles, 3D walls, camera), which is not
 * rebuilt here: a View that draws the plan's walls, booths, markers, path and the user's position
 * flat with a Canvas, scaled to fit, and that is still the map's model for the app's code. setMap
 * loads the plan's booths, walls and locations (those of its POIs among them) from the database off
 * the UI thread, then calls MapListener.onMapReady on that thread. It keeps the selection, the
 * route's ends, leg and path, the 3D mode, the highlighted exhibitors and the POI layers shown. A
 * tap is hit-tested against the route's next/previous markers, the booths and the locations, and
 * told to the MapEventCallback; a drag pans and is told to the OnMapMovedListener. It serves the
 * plan and its walls to PathFindingTask. The renderer's own calls (setRenderer, setRenderMode,
 * startUpdates, the path-finding progress, onPause, release...) have nothing to do here.
 */
public class MapGLSurfaceView extends View {

    /** Told when the user drags the map. */
    public interface OnMapMovedListener {

        void onMapMoved();
    }

    /** How close to a location a tap selects it, in pixels. */
    private static final float TOUCH_RADIUS = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private volatile Plan plan;
    private volatile List<Booth> booths = Collections.emptyList();
    private volatile List<Wall> walls = Collections.emptyList();
    private volatile List<MapLocation> locations = Collections.emptyList();
    private final Map<String, Boolean> poiLayers = new ConcurrentHashMap<>();

    private MapListener mapListener;
    private MapEventCallback eventCallback;
    private OnMapMovedListener movedListener;

    private MapMarker selected;
    private MapMarker start;
    private MapMarker destination;
    private volatile PathFindingStep pathFindingStep;
    private volatile List<PathSegment> path;
    private boolean mode3D;
    private Set<String> exhibitorIds = Collections.emptySet();
    private List<MapLocation> exhibitorLocations = Collections.emptyList();
    private LocationPosition position;
    private float direction;
    private int screenRotation;

    /** The plan point shown at the view's centre; null for the plan's centre. */
    private PointF center;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapGLSurfaceView(Context context) {
        this(context, null);
    }

    public MapGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRenderer(MapGLSurfaceView renderer) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void startUpdates() {
    }

    public void stopUpdates() {
    }

    public void onPause() {
    }

    public void onResume() {
        postInvalidate();
    }

    /** Keeps the loaded plan, so that onResume shows it again without another setMap. */
    public void release() {
    }

    public void setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
    }

    public void setOnInitializeEndListener(MapListener listener) {
        mapListener = listener;
    }

    public void setOnSelectableItemSelectedListener(MapEventCallback callback) {
        eventCallback = callback;
    }

    public void setOnMapMovedListener(OnMapMovedListener listener) {
        movedListener = listener;
    }

    /** Loads the plan's booths, walls and locations on a thread of its own, then tells the MapListener there. */
    public void setMap(final Plan plan) {
        this.plan = plan;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DaoSession session = Application.getInstance().getCurrentDaoSession();
                booths = session.getBoothDao().queryBuilder().where(BoothDao.Properties.MapId.eq(plan.getId())).list();
                walls = session.getWallDao().queryBuilder().where(WallDao.Properties.MapId.eq(plan.getId())).list();
                locations = session.getMapLocationDao().queryBuilder()
                        .where(MapLocationDao.Properties.MapId.eq(plan.getId())).list();
                if (mapListener != null) {
                    mapListener.onMapReady();
                }
                postInvalidate();
            }
        }, "map-" + plan.getId()).start();
    }

    public Plan getPlan() {
        return plan;
    }

    /** The plan's walls, once loaded. */
    public List<Wall> getWalls() {
        return walls;
    }

    public boolean isMode3D() {
        return mode3D;
    }

    public void setMode3D(boolean mode3D) {
        this.mode3D = mode3D;
        postInvalidate();
    }

    /** Shows or hides the markers of that POI on the plan. */
    public void addPoi(Poi poi, boolean flipped) {
        setPoiFlipped(poi, flipped);
    }

    public void setPoiFlipped(Poi poi, boolean flipped) {
        poiLayers.put(poi.getId(), flipped);
        postInvalidate();
    }

    /** Highlights the booths where the entities of these ids are. */
    public void setExhibitorIds(String[] ids) {
        exhibitorIds = new HashSet<>(Arrays.asList(ids));
        postInvalidate();
    }

    public void setExhibitorLocations(List<MapLocation> locations) {
        exhibitorLocations = locations;
        postInvalidate();
    }

    public void setCenter(PointF planPoint) {
        center = planPoint;
        postInvalidate();
    }

    /** Centres on the selection (onSelection) or shows the whole plan. */
    public void updateCamera(boolean onSelection, boolean animate, boolean zoom) {
        final Point at = onSelection && selected != null ? selected.getPosition() : null;
        setCenter(at == null ? null : new PointF(at));
    }

    public void clearSelection() {
        selected = null;
        start = null;
        destination = null;
        pathFindingStep = null;
        path = null;
        postInvalidate();
    }

    public void setStart(MapMarker marker) {
        start = marker;
        postInvalidate();
    }

    public void setDestination(MapMarker marker) {
        destination = marker;
        postInvalidate();
    }

    /** The route's leg on this plan; its ends are shown as the route's markers. */
    public void setPathFindingStep(PathFindingStep step) {
        pathFindingStep = step;
        path = null;
        postInvalidate();
    }

    public void setPathFinding(List<PathSegment> segments) {
        path = segments;
        postInvalidate();
    }

    public void showPathFindingProgress() {
    }

    public void hidePathFindingProgress() {
    }

    public void setNewRelativePosition(LocationPosition position) {
        this.position = position;
        postInvalidate();
    }

    public void setNewLocationDirection(float degrees) {
        direction = degrees;
        postInvalidate();
    }

    /** Hides the user's position. */
    public void deactivate() {
        position = null;
        postInvalidate();
    }

    /** Pixels per plan unit: the plan's image fits the view. */
    private float zoom() {
        final Plan shown = plan;
        if (shown == null || shown.getImageWidth() == null || shown.getImageHeight() == null
                || shown.getImageWidth() <= 0 || shown.getImageHeight() <= 0 || getWidth() == 0) {
            return 1;
        }
        return Math.min(getWidth() / (float) shown.getImageWidth(), getHeight() / (float) shown.getImageHeight());
    }

    private PointF centerOf() {
        final Plan shown = plan;
        if (center != null || shown == null || shown.getImageWidth() == null || shown.getImageHeight() == null) {
            return center != null ? center : new PointF();
        }
        return new PointF(shown.getImageWidth() / 2f, shown.getImageHeight() / 2f);
    }

    /** The plan point under a view point. */
    private PointF toPlan(float x, float y) {
        final PointF c = centerOf();
        return new PointF(c.x + (x - getWidth() / 2f) / zoom(), c.y + (y - getHeight() / 2f) / zoom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    final PointF c = centerOf();
                    center = new PointF(c.x - (event.getX() - downX) / zoom(), c.y - (event.getY() - downY) / zoom());
                    downX = event.getX();
                    downY = event.getY();
                    dragging = true;
                    if (movedListener != null) {
                        movedListener.onMapMoved();
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(toPlan(event.getX(), event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * What the plan point selects, first found: a next/previous marker of the route's leg, a booth,
     * an entity or link placed without a booth; else nothing (a tap on the map).
     */
    private void tap(PointF at) {
        if (eventCallback == null) {
            return;
        }
        final PathFindingStep step = pathFindingStep;
        if (step != null) {
            for (MapMarker marker : new MapMarker[]{step.getStart(), step.getEnd()}) {
                if ((marker.getSelectType() == SelectType.NEXT || marker.getSelectType() == SelectType.PREVIOUS)
                        && contains(marker, at)) {
                    eventCallback.onMarkerSelected(marker);
                    return;
                }
            }
        }
        for (Booth booth : booths) {
            if (contains(booth, at)) {
                selected = booth;
                invalidate();
                eventCallback.onMarkerSelected(booth);
                return;
            }
        }
        for (MapLocation location : locations) {
            if (location.getBoothId() == null && location.getX() != null && location.getY() != null
                    && Math.hypot(location.getX() - at.x, location.getY() - at.y) * zoom() <= TOUCH_RADIUS) {
                if (MapLocation.TARGET_TYPE_MAP.equals(location.getTargetType())) {
                    eventCallback.onPlanSelected(location.getTargetId());
                    return;
                }
                if (MapLocation.TARGET_TYPE_LNS.equals(location.getTargetType())) {
                    eventCallback.onLnsSelected(location.getTargetLns());
                    return;
                }
            }
        }
        selected = null;
        invalidate();
        eventCallback.onMapTapped();
    }

    private static boolean contains(MapMarker marker, PointF at) {
        final RectF box = marker instanceof Booth ? ((Booth) marker).getBoundingBox() : null;
        return box != null && box.contains(at.x, at.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Plan shown = plan;
        if (shown == null) {
            return;
        }
        final float zoom = zoom();
        final PointF c = centerOf();
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(zoom, zoom);
        canvas.translate(-c.x, -c.y);
        paint.setStrokeWidth(2 / zoom);

        final Set<String> highlighted = new HashSet<>();
        for (MapLocation location : exhibitorLocations) {
            highlighted.add(location.getBoothId());
        }
        for (MapLocation location : locations) {
            if (exhibitorIds.contains(location.getTargetId())) {
                highlighted.add(location.getBoothId());
            }
        }
        for (Booth booth : booths) {
            final RectF box = booth.getBoundingBox();
            if (box != null) {
                final boolean lit = booth == selected || highlighted.contains(booth.getLink());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color(lit ? shown.getColorHighlightFill() : booth.getColorFill() != null
                        ? booth.getColorFill() : shown.getColorGlobalFill(), 0xffeeeeee));
                canvas.drawRect(box, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color(booth.getColorStroke() != null ? booth.getColorStroke() : shown.getColorGlobalStroke(), 0xff666666));
                canvas.drawRect(box, paint);
            }
        }
        paint.setColor(0xff333333);
        paint.setStrokeWidth((mode3D ? 4 : 2) / zoom);
        for (Wall wall : walls) {
            final float[] v = ShapeUtils.parse(wall.getShapeValues());
            for (int i = 0; i + 3 < v.length; i += 2) {
                canvas.drawLine(v[i], v[i + 1], v[i + 2], v[i + 3], paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff0077cc);
        for (MapLocation location : locations) {
            if (MapLocation.TARGET_TYPE_POI.equals(location.getTargetType()) && Boolean.TRUE.equals(poiLayers.get(location.getTargetId()))
                    && location.getX() != null && location.getY() != null) {
                canvas.drawCircle(location.getX(), location.getY(), 6 / zoom, paint);
            }
        }
        final List<PathSegment> segments = path;
        paint.setColor(0xffcc3300);
        paint.setStrokeWidth(4 / zoom);
        if (segments != null) {
            for (PathSegment segment : segments) {
                canvas.drawLine(segment.getStart().x, segment.getStart().y, segment.getEnd().x, segment.getEnd().y, paint);
            }
        }
        final PathFindingStep step = pathFindingStep;
        final List<MapMarker> markers = new ArrayList<>(Arrays.asList(start, destination));
        if (step != null) {
            markers.add(step.getStart());
            markers.add(step.getEnd());
        }
        for (MapMarker marker : markers) {
            final Point at = marker == null || !shown.getId().equals(marker.getMapId()) ? null : marker.getPosition();
            if (at != null) {
                paint.setColor(marker.getSelectType() == SelectType.DESTINATION ? 0xffcc3300 : 0xff009933);
                canvas.drawCircle(at.x, at.y, 8 / zoom, paint);
            }
        }
        if (position != null) {
            paint.setColor(0xff0077cc);
            canvas.drawCircle(position.getX(), position.getY(), 8 / zoom, paint);
            final double angle = Math.toRadians(direction + 90 * screenRotation);
            canvas.drawLine(position.getX(), position.getY(), position.getX() + (float) Math.sin(angle) * 20 / zoom,
                    position.getY() - (float) Math.cos(angle) * 20 / zoom, paint);
        }
        canvas.restore();
    }

    private static int color(Integer color, int fallback) {
        return color == null ? fallback : color | 0xff000000;
    }
}
