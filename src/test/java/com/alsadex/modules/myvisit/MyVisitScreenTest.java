/*
 * Drives the "My visit" entry through the host, which launches the app and polls the current
 * screen until a condition holds or a timeout in milliseconds runs out. Setup waits for the home
 * screen to list "My visit". One test checks the sign-in prompt a visitor without an account gets.
 * The other fakes a connected wifi network, signs in through the account screen's dialog, then
 * waits for the visit screens and for a stored last-update time for event 42.
 */
package com.alsadex.modules.myvisit;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsadex.Application;
import com.alsadex.auth.GEAuthentActivity;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * "My visit" from the home screen before signing in, and signing in from it (what it lists:
 * EntityScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MyVisitScreenTest extends ScreenTest {

    @Before
    public void openTheSampleEvent() throws Exception {
        // Each test starts from a fresh launch; the 60 second wait covers the first load of the
        // sample event.
        host.launch();
        assertTrue(host.runUntil(showing("My visit"), 60000));
    }

    @Test
    public void withoutAnAccountMyVisitAsksToSignIn() throws Exception {
        host.tap("My visit");

        boolean shown = host.runUntil(showing("Sign in to keep your visit", "Sign in"), 10000);
        // The message lists every text on screen, so a failed wait shows what appeared instead.
        assertTrue("on screen: " + texts(host.getCurrent()), shown);
    }

    @Test
    public void signingInFromMyVisitShowsTheVisitAndSyncsIt() throws Exception {
        // on wifi, where the upload queue sends the visit
        ConnectivityManager network = (ConnectivityManager) host.getCurrent().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow replaces what the connectivity manager reports as the active network. It is
        // set before the tap, so any code that reads the network later in the flow already sees a
        // connected wifi link.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.tap("My visit");
        assertTrue(host.runUntil(showing("Sign in"), 10000));
        host.tap("Sign in");
        // the account screen, whose intent the account service got from the app's authenticator
        assertTrue(host.runUntil(current -> current instanceof GEAuthentActivity && ShadowDialog.getLatestDialog() != null, 10000));
        host.type("E-mail", "anna@example.com");
        host.type("Password", "secret");
        // The dialog's sign-up view is clicked by its id, because the dialog is reached through
        // ShadowDialog and not through the host's text lookup.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_sign_up).performClick();

        boolean shown = host.runUntil(showing("My congress", "Exhibitors\nMy favourites", "Program\nMy favourites"), 20000);
        assertTrue("on screen: " + texts(host.getCurrent()), shown);
        // the server's answer to the visit sent
        assertTrue(host.runUntil(current -> Application.getInstance().getMyVisitLastUpdate(42) > 0, 10000));
    }
}
