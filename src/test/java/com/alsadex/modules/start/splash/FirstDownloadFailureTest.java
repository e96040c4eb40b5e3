/*
 * Launches the app with no server listening on port 8765 and waits for the splash screen to show
 * "No network connection" and "Retry". It then starts the replacement server on that port and
 * presses the dialog's positive button, expecting the home screen. The test keeps its own host
 * rather than extending ScreenTest.
 */
package com.alsadex.modules.start.splash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alsadex.start.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

import static com.alsadex.modules.home.HomeButtonsTest.HOME;

/** The first download with the event server down: the splash says so and offers to retry. */
@RunWith(RobolectricTestRunner.class)
public class FirstDownloadFailureTest {

    private ReplacementServer server;

    /**
     * A host of its own, so no server is running until the test starts one.
     */
    private final AndroidHost host = new AndroidHost();

    @After
    public void stopServer() {
        host.close();
        // The server is null when the test failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theSplashShowsTheFailureAndARetryDownloadsTheEvent() throws Exception {
        host.launch();
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                return current instanceof SplashActivity && AndroidHost.texts(current).contains("No network connection")
                        && AndroidHost.texts(current).contains("Retry");
            }
        }, 30000));

        // Started before the retry, so the retried download finds the server on the port the app
        // uses.
        server = ReplacementServer.start(8765);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(HOME, 60000));
    }
}
