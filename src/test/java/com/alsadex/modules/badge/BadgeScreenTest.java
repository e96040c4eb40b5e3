package com.alsadex.modules.badge;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.ScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The badge as a person opens it from the home screen: a badge number looked up at the event's
 * badge service, its card shown; one that is not looked up.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeScreenTest extends ScreenTest {

    @Before
    public void openTheSampleEvent() throws Exception {
        host.launch();
        assertTrue(host.runUntil(showing("Exhibitors"), 60000));
    }

    /** Looks the badge number up from the badge button, at the event's served badge service. */
    private void lookUp(String number, String... shown) throws Exception {
        // its home button, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("badge", null, null, true);
        assertTrue(host.runUntil(current -> ShadowDialog.getLatestDialog() != null, 5000));
        host.type(null, number);
        assertTrue(host.tap("OK"));
        assertTrue("on screen: " + texts(host.getCurrent()), host.runUntil(showing(shown), 10000));
    }

    @Test
    public void aLookedUpBadgeShowsItsCard() throws Exception {
        lookUp("B1002", "Jonas Weber", "B1002", "jonas.weber@example.org", "+49 40 7654321");
    }

    @Test
    public void aWrongNumberOrNoNetworkIsNotLookedUp() throws Exception {
        lookUp("B9999", "The badge could not be looked up");
        host.back();

        ConnectivityManager network = (ConnectivityManager) host.getCurrent().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        lookUp("B1002", "No network connection");
    }
}
