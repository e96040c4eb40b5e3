package com.alsadex.start;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;

import server.ReplacementServer;

/** A test of the app's screens: the replacement server serves the sample event while the host runs the app. */
public abstract class ScreenTest {

    protected final AndroidHost host = new AndroidHost();
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(8765);
    }

    @After
    public void stopServer() {
        host.close();
        server.stop();
    }

    /** Runs the app until the screen on show shows the texts. */
    protected void await(String... shown) throws InterruptedException {
        boolean done = host.runUntil(AndroidHost.showing(shown), 10000);
        assertTrue("on screen: " + AndroidHost.texts(host.getCurrent()), done);
    }
}
