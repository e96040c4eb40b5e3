package com.alsadex.modules.myvisit;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertTrue;

import com.alsadex.start.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * "My visit" from the home screen before signing in (signed in, it lists the visit: EntityScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MyVisitScreenTest {

    private final AndroidHost host = new AndroidHost();
    private ReplacementServer server;

    @Before
    public void openTheSampleEvent() throws Exception {
        server = ReplacementServer.start(8765);
        host.launch();
        assertTrue(host.runUntil(showing("My visit"), 60000));
    }

    @After
    public void closeTheApp() {
        host.close();
        server.stop();
    }

    @Test
    public void withoutAnAccountMyVisitAsksToSignIn() throws Exception {
        host.tap("My visit");

        boolean shown = host.runUntil(showing("Sign in to keep your visit", "Sign in"), 10000);
        assertTrue("on screen: " + texts(host.getCurrent()), shown);
    }
}
