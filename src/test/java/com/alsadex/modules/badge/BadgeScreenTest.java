package com.alsadex.modules.badge;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertTrue;

import com.alsadex.Application;
import com.alsadex.models.Badge;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/**
 * The badge as a person opens it from the home screen: a badge number looked up, its card shown
 * (the lookup itself: BadgeLookupTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeScreenTest {

    private final AndroidHost host = new AndroidHost();
    private ReplacementServer server;

    @Before
    public void openTheSampleEvent() throws Exception {
        server = ReplacementServer.start(8765);
        host.launch();
        assertTrue(host.runUntil(showing("Exhibitors"), 60000));
        // No content parser writes the Badge table: the event's badge service is put in.
        Application.getInstance().getDaoSession(42).getBadgeDao()
                .insert(new Badge(null, "badge", "idEvent=42&source=app", "POST", server.getEndpoint() + "/badges/lookup"));
    }

    @After
    public void closeTheApp() {
        host.close();
        server.stop();
    }

    @Test
    public void aLookedUpBadgeShowsItsCard() throws Exception {
        // its home button, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("badge", null, null, true);
        assertTrue(host.runUntil(current -> ShadowDialog.getLatestDialog() != null, 5000));
        host.type(null, "B1002");
        assertTrue(host.tap("OK"));

        boolean shown = host.runUntil(showing("Jonas Weber", "B1002", "jonas.weber@example.org", "+49 40 7654321"), 10000);
        assertTrue("on screen: " + texts(host.getCurrent()), shown);
    }
}
