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

import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;
import com.heidelberg.diabeteskongress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/**
 * The sample event's floor plans as a person uses them from the home screen: the plan shown, a
 * booth tapped, and a route asked for between two booths (the routing itself: MapRoutesTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewerScreenTest {

    /** plan_a's image size and the centres of its booths A1 and A2 (stubs/server/data/42/event.json) */
    private static final PointF PLAN = new PointF(400, 300);
    private static final PointF A1 = new PointF(70, 60);
    private static final PointF A2 = new PointF(250, 70);
    /** the colour the map draws the route in (and the destination's marker) */
    private static final int ROUTE = 0xffcc3300;

    private final AndroidHost host = new AndroidHost();
    private ReplacementServer server;

    @Before
    public void openTheSampleEvent() throws Exception {
        server = ReplacementServer.start(8765);
        host.launch();
        assertTrue(host.runUntil(showing("Floor plans"), 60000));
    }

    @After
    public void closeTheApp() {
        host.close();
        server.stop();
    }

    private void await(String... shown) throws InterruptedException {
        boolean done = host.runUntil(showing(shown), 10000);
        assertTrue("on screen: " + texts(host.getCurrent()), done);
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

    /** A finger's tap on the map at a point of the plan, which the map fits to its size. */
    private static void tap(View map, PointF at) {
        PointF point = onScreen(map, at);
        long time = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    private static PointF onScreen(View map, PointF at) {
        float zoom = Math.min(map.getWidth() / PLAN.x, map.getHeight() / PLAN.y);
        return new PointF(map.getWidth() / 2f + (at.x - PLAN.x / 2) * zoom, map.getHeight() / 2f + (at.y - PLAN.y / 2) * zoom);
    }

    /** The pixels drawn in the route's colour, but for the destination's marker at A2. */
    private static int routePixels(View map) {
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        PointF destination = onScreen(map, A2);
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
