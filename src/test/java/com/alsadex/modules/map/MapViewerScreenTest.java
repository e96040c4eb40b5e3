package com.alsadex.modules.map;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsadex.models.Plan;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.map.gl.MapGLSurfaceView;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sample event's floor plans as a person uses them from the home screen: the plan shown, a
 * booth tapped, a route asked for between two booths, a destination found by the booth search and
 * reached over two plans, and the POI layer shown (the routing itself: MapRoutesTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewerScreenTest extends ScreenTest {

    /** the centres of booths A1, A2 and the lift of plan_a, B1 and the lift of plan_b (stubs/server/data/42/event.json) */
    private static final PointF A1 = new PointF(70, 60);
    private static final PointF A2 = new PointF(250, 70);
    private static final PointF LIFT_A = new PointF(360, 260);
    private static final PointF B1 = new PointF(100, 90);
    private static final PointF LIFT_B = new PointF(35, 175);
    /** the place of the information desk, plan_a's POI, and the colour the map draws POIs in */
    private static final PointF INFO_DESK = new PointF(200, 260);
    private static final int POI = 0xff0077cc;
    /** the colour the map draws the route in (and the destination's marker) */
    private static final int ROUTE = 0xffcc3300;

    @Before
    public void openTheSampleEvent() throws Exception {
        host.launch();
        assertTrue(host.runUntil(showing("Floor plans"), 60000));
    }

    @Test
    public void theFloorPlansShowHallAWhereARouteLinksTwoBooths() throws Exception {
        host.tap("Floor plans");
        await("Hall A", "3D", "POI");
        View map = host.getCurrent().findViewById(R.id.tileMapView1);
        assertEquals(0, routePixels(map));

        tap(map, A1);
        await("Booth A1", "Acme Medical", "From here", "To here");
        host.tap("From here");
        await("Route", "Booth A1", "Choose a destination");

        tap(map, A2);
        await("Booth A2", "Beta Pharma");
        host.tap("To here");
        await("Route", "Booth A1", "Booth A2");
        assertTrue(host.runUntil(current -> routePixels(map) > 100, 10000));
    }

    @Test
    public void aBoothFoundBySearchEndsARouteOverTwoPlansWalkedThroughTheLift() throws Exception {
        host.tap("Floor plans");
        await("Hall A");
        tap(host.getCurrent().findViewById(R.id.tileMapView1), A1);
        await("From here");
        host.tap("From here");
        await("Choose a destination");

        // the destination chosen from the module's booths found by name
        host.tap("Choose a destination");
        await("Booth B1", "Booth A2");
        host.type(null, "b1");
        assertTrue(host.runUntil(current -> !texts(current).contains("Booth A2"), 5000));
        host.tap("Booth B1");
        await("Route", "Booth A1", "Booth B1");
        View hallA = host.getCurrent().findViewById(R.id.tileMapView1);
        assertTrue(host.runUntil(current -> routePixels(hallA) > 100, 10000));

        // the leg on Hall A leads to the lift, which opens the next plan's leg, and back
        tap(hallA, LIFT_A);
        await("Hall B");
        View hallB = host.getCurrent().findViewById(R.id.tileMapView1);
        assertTrue(host.runUntil(current -> routePixels(hallB) > 100, 10000));
        tap(hallB, LIFT_B);
        await("Hall A");
    }

    @Test
    public void thePoiLayerShowsTheInformationDeskOnThePlan() throws Exception {
        host.tap("Floor plans");
        await("Hall A", "POI");
        View map = host.getCurrent().findViewById(R.id.tileMapView1);
        assertTrue(host.runUntil(current -> pixel(map, INFO_DESK) != POI, 5000));

        // the POI row slides in with the layer's icon, loaded from the server; a tap shows the layer
        host.tap("POI");
        ImageView icon = (ImageView) ((ViewGroup) host.getCurrent().findViewById(R.id.linearlayout_map_pois)).getChildAt(0);
        assertTrue(host.runUntil(current -> icon.isShown() && icon.getDrawable() != null, 10000));
        icon.performClick();
        assertTrue(host.runUntil(current -> pixel(map, INFO_DESK) == POI, 5000));
    }

    @Test
    public void aPlanWhoseDataComesInAfterTheUserLeftEndsItsLoadQuietly() throws Exception {
        host.tap("Floor plans");
        await("Hall A");
        MapGLSurfaceView map = (MapGLSurfaceView) host.getCurrent().findViewById(R.id.tileMapView1);
        host.back();
        await("Floor plans");

        // the map's worker finishes its load only now, when the screen is gone
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            map.setMap(map.getPlan());
            for (Thread worker : Thread.getAllStackTraces().keySet()) {
                if (worker.getName().equals("map-" + map.getPlan().getId())) {
                    worker.join(5000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), failures);
    }

    private static int pixel(View map, PointF at) {
        PointF point = onScreen(map, at);
        return drawn(map).getPixel((int) point.x, (int) point.y);
    }

    private static Bitmap drawn(View map) {
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        return drawn;
    }

    /** A finger's tap on the map at a point of the plan, which the map fits to its size. */
    private static void tap(View map, PointF at) {
        PointF point = onScreen(map, at);
        long time = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    private static PointF onScreen(View map, PointF at) {
        Plan plan = ((MapGLSurfaceView) map).getPlan();
        float zoom = Math.min(map.getWidth() / (float) plan.getImageWidth(), map.getHeight() / (float) plan.getImageHeight());
        return new PointF(map.getWidth() / 2f + (at.x - plan.getImageWidth() / 2f) * zoom,
                map.getHeight() / 2f + (at.y - plan.getImageHeight() / 2f) * zoom);
    }

    /** The pixels drawn in the route's colour, but for the destination's marker (at A2 or B1). */
    private static int routePixels(View map) {
        Bitmap drawn = drawn(map);
        PointF destination = onScreen(map, "plan_a".equals(((MapGLSurfaceView) map).getPlan().getId()) ? A2 : B1);
        int count = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (drawn.getPixel(x, y) == ROUTE && Math.hypot(x - destination.x, y - destination.y) > 12) {
                    count++;
                }
            }
        }
        return count;
    }
}
