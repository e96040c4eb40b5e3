/*
 * Before each test, runs the init update service for event 42 against a ReplacementServer on port
 * 8765 and waits over EventBus for a successful DesignEvent, so the sample plans and booths are in
 * the DAO session. The tests then run PathFindingTask on a loaded MapGLSurfaceView, RouteTask for
 * a route over two plans, and MapModule.searchBooths. findPath turns the listener's outcome into a
 * value by pushing it into a one-slot queue, which the test thread polls.
 */
package com.alsadex.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;

import com.alsadex.Application;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.dao.BoothDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.entities.PathFindingStep;
import com.alsadex.lns.MapModule;
import com.alsadex.models.Booth;
import com.alsadex.models.Plan;
import com.alsadex.models.Wall;
import com.alsadex.modules.basic.RouteTask;
import com.alsadex.modules.map.gl.MapGLSurfaceView;
import com.alsadex.modules.map.gl.MapListener;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.modules.map.gl.SelectType;
import com.alsadex.modules.map.pathfinding.MapSelectionListener;
import com.alsadex.modules.map.pathfinding.PathFindingListener;
import com.alsadex.modules.map.pathfinding.PathFindingTask;
import com.alsadex.modules.map.pathfinding.PathSegment;
import com.alsadex.modules.map.pathfinding.RouteRequest;
import com.alsadex.services.MultipleInitUpdateIntentService;
import com.alsadex.update.EventListLoader;
import com.alsadex.update.MenuLoader;
import com.alsadex.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;

/** Routes on the sample event's plans (downloaded from the replacement server) and the booth search. */
@RunWith(RobolectricTestRunner.class)
public class MapRoutesTest {

    private static final long EVENT = 42;

    /**
     * Filled by onEvent and drained by setUp; add throws if 100 events are pending unread.
     */
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(100);
    private ReplacementServer server;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        UpdateManager.resetInstance();
        MenuLoader.reset();
        EventListLoader.reset();
        Application.getInstance().setCurrentEventId(EVENT);
        // Registering before the service starts means a DesignEvent posted during startCommand is
        // not missed.
        EventBus.getDefault().register(this);
        Robolectric.buildService(MultipleInitUpdateIntentService.class,
                MultipleInitUpdateIntentService.createIntent(Application.getInstance(), EVENT, true))
                .create().startCommand(0, 1);
        DesignEvent design;
        // Unsuccessful DesignEvents are skipped; setUp goes on only after one with isSuccess true,
        // and fails with "no content" if 30 seconds pass with no event.
        do {
            design = (DesignEvent) events.poll(30, TimeUnit.SECONDS);
            assertNotNull("no content", design);
        } while (!design.isSuccess());
        session = Application.getInstance().getDaoSession(EVENT);
    }

    @After
    public void tearDown() {
        // Unregistering and stopping the server let the next test register its own instance and
        // start a server on the same port again.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * EventBus calls this method by its onEvent name for each DesignEvent posted while the test is
     * registered.
     */
    public void onEvent(DesignEvent event) {
        events.add(event);
    }

    @Test
    public void aRouteGoesAroundTheWall() throws Exception {
        // booth A1 (left of the wall from (160,0) down to (160,140)) to booth A2 (right of it)
        Object result = findPath(booth("plan_a", "A1").getPosition(), booth("plan_a", "A2").getPosition());

        // segments fails with the listener method's name if anything other than onPathFound was
        // called.
        List<PathSegment> path = segments(result);
        assertEquals(new PointF(70, 60), path.get(0).getStart());
        assertEquals(new PointF(250, 70), path.get(path.size() - 1).getEnd());
        for (int i = 0; i < path.size(); i++) {
            PathSegment segment = path.get(i);
            if (i > 0) {
                assertEquals(path.get(i - 1).getEnd(), segment.getStart());
            }
            float x0 = segment.getStart().x, y0 = segment.getStart().y, x1 = segment.getEnd().x, y1 = segment.getEnd().y;
            // A segment reaches the line x = 160 when its end x values lie on both sides of it or
            // on it; vertical segments are skipped, which also avoids dividing by zero below.
            if ((x0 - 160) * (x1 - 160) <= 0 && x0 != x1) {
                // The y where the segment meets x = 160 is found by linear interpolation and must
                // lie below the wall's end at 140; e.g. (150,100) to (170,180) meets it at y 140
                // and fails, while (150,150) to (170,150) gives 150 and passes.
                assertTrue("crosses the wall at y " + (y0 + (160 - x0) / (x1 - x0) * (y1 - y0)),
                        y0 + (160 - x0) / (x1 - x0) * (y1 - y0) > 140);
            }
        }
    }

    @Test
    public void noRouteWhenWalledOff() throws Exception {
        // The closed rectangle from (190,10) to (310,130) encloses A2 at (250,70).
        Wall walls = new Wall(null, "plan_a", 2, "190,10,310,10,310,130,190,130,190,10");
        session.getWallDao().insert(walls);

        // The wall is inserted before findPath loads plan_a's map, which the expected
        // onPathNotFound relies on.
        Object result = findPath(booth("plan_a", "A1").getPosition(), booth("plan_a", "A2").getPosition());

        assertEquals("onPathNotFound", result);
    }

    @Test
    public void aRouteOverTwoPlansGoesThroughTheLift() throws Exception {
        Booth a1 = booth("plan_a", "A1");
        Booth b1 = booth("plan_b", "B1");
        final List<ArrayList<PathFindingStep>> got = new ArrayList<>();
        RouteRequest request = new RouteRequest(true, a1, b1);
        request.setCallback(new MapSelectionListener() {
            @Override
            public void setPathSteps(ArrayList<PathFindingStep> steps, boolean reroute) {
                assertTrue(reroute);
                got.add(steps);
            }
        });
        // RouteTask runs on its own thread; join waits for it, and idling the main looper then
        // runs any tasks left pending there, so the callback can have filled got before it is
        // read.
        RouteTask task = new RouteTask(Robolectric.buildActivity(Activity.class).setup().get(), request);
        task.start();
        task.join();
        shadowOf(Looper.getMainLooper()).idle();

        List<PathFindingStep> steps = got.get(0);
        assertEquals(2, steps.size());
        assertEquals("plan_a", steps.get(0).getMap().getId());
        assertEquals("plan_b", steps.get(1).getMap().getId());
        MapMarker exit = steps.get(0).getEnd();
        MapMarker entry = steps.get(1).getStart();
        // The route leaves plan_a at its lift marked NEXT and enters plan_b at its lift marked
        // PREVIOUS.
        assertEquals(Arrays.asList("lift", "plan_a", SelectType.NEXT, "lift", "plan_b", SelectType.PREVIOUS),
                Arrays.asList(exit.getRefId(), exit.getMapId(), exit.getSelectType(), entry.getRefId(), entry.getMapId(),
                        entry.getSelectType()));
        assertEquals(a1, steps.get(0).getStart());
        assertEquals(b1, steps.get(1).getEnd());
        // Starting the route also leaves A1 as MapModule's static start marker.
        assertEquals(a1, MapModule.getStartMarker());

        // Each step's leg is pathfound on its own plan and must end exactly at the step's end
        // marker.
        for (PathFindingStep step : steps) {
            MapGLSurfaceView map = loadedMap(step.getMap().getId());
            List<PathSegment> path = segments(findPath(map, step.getStart().getPosition(), step.getEnd().getPosition()));
            assertEquals(new PointF(step.getEnd().getPosition()), path.get(path.size() - 1).getEnd());
        }
    }

    @Test
    public void boothsAreFoundByNameThoseOfThePlanFirst() {
        MapModule module = new MapModule(EVENT, "map1");

        // With plan_b as the current plan, its booth B1 comes before plan_a's booths.
        assertEquals(Arrays.asList("Booth B1", "Booth A1", "Booth A2"), names(module.searchBooths("plan_b", "booth")));
        // The query matches part of a name, here inside "Booth A2".
        assertEquals(Arrays.asList("Booth A2"), names(module.searchBooths("plan_b", "h a2")));
        // Uppercase "LIFT" still finds both lifts, plan_b's first.
        assertEquals(Arrays.asList("plan_b", "plan_a"), Arrays.asList(module.searchBooths("plan_b", "LIFT").get(0).getMapId(),
                module.searchBooths("plan_b", "LIFT").get(1).getMapId()));
        // Module "other" finds no booths in the same event, so results depend on the module id.
        assertTrue(new MapModule(EVENT, "other").searchBooths("plan_a", "booth").isEmpty());
    }

    private static List<String> names(List<Booth> booths) {
        List<String> names = new ArrayList<>();
        for (Booth booth : booths) {
            names.add(booth.getName());
        }
        return names;
    }

    private Booth booth(String planId, String link) {
        // unique() gives the one matching booth or null; greenDAO throws if more than one booth
        // matches.
        return session.getBoothDao().queryBuilder()
                .where(BoothDao.Properties.MapId.eq(planId), BoothDao.Properties.Link.eq(link)).unique();
    }

    private MapGLSurfaceView loadedMap(String planId) throws Exception {
        // onMapReady counts the latch down; the listener is set before setMap so the signal is not
        // missed, and the test fails if it does not come within 30 seconds.
        final CountDownLatch ready = new CountDownLatch(1);
        MapGLSurfaceView map = new MapGLSurfaceView(Application.getInstance());
        map.setOnInitializeEndListener(new MapListener() {
            @Override
            public void onMapReady() {
                ready.countDown();
            }
        });
        map.setMap(new MapModule(EVENT, "map1").getPlan(planId));
        assertTrue(ready.await(30, TimeUnit.SECONDS));
        return map;
    }

    private Object findPath(Point start, Point end) throws Exception {
        return findPath(loadedMap("plan_a"), start, end);
    }

    /** The path found, or the name of the listener's method called instead. */
    private static Object findPath(MapGLSurfaceView map, Point start, Point end) throws Exception {
        Plan plan = map.getPlan();
        // The first outcome any callback adds is returned; poll yields null after 30 seconds
        // without one, which segments reports as "no path: null".
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        PathFindingTask task = new PathFindingTask(map, plan.getPathfindingScale(), start, end, plan.getPathfindingX(),
                plan.getPathfindingY(), 0);
        task.setCallback(new PathFindingListener() {
            public void onPathNotFound() { result.add("onPathNotFound"); }
            public void onInvalidStart() { result.add("onInvalidStart"); }
            public void onInvalidEnd() { result.add("onInvalidEnd"); }
            public void onInvalidRoute() { result.add("onInvalidRoute"); }
            public void onInvalidSelection() { result.add("onInvalidSelection"); }
            public void onErrorDismissed() { result.add("onErrorDismissed"); }
            public void onRouteNotFound() { result.add("onRouteNotFound"); }
            public void onPathFound(ArrayList<PathSegment> path) { result.add(path); }
        });
        task.start();
        return result.poll(30, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private static List<PathSegment> segments(Object result) {
        // Any result that is not a List fails here with its value in the message rather than at
        // the cast.
        assertTrue("no path: " + result, result instanceof List);
        return (List<PathSegment>) result;
    }
}
