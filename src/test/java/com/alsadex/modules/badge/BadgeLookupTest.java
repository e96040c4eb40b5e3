package com.alsadex.modules.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alsadex.Application;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.lns.BadgeModule;
import com.alsadex.models.Badge;
import com.heidelberg.diabeteskongress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Badge lookup at the badge service the event's Badge row names. No content parser writes the
 * Badge table, so the test inserts the row.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeLookupTest {

    private static final long EVENT = 42;

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        Application.getInstance().setCurrentEventId(EVENT);
        Application.getInstance().getDaoSession(EVENT).getBadgeDao()
                .insert(new Badge(null, "badge", "idEvent=42&source=app", "POST", server.getEndpoint() + "/badges/lookup"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKnownIdGivesTheAttendee() throws Exception {
        Badge2 badge = BadgeModule.getInstance().findBadge("B1002");

        assertEquals("Weber", badge.getLastname());
        assertEquals("Jonas", badge.getFirstname());
        assertEquals("jonas.weber@example.org", badge.getMail());
        assertEquals("+49 40 7654321", badge.getPhone());
        assertEquals("B1002", badge.getBadge());
    }

    @Test
    public void anUnknownIdOrNoNetworkEndsInABadgeException() {
        assertFails("B9999", R.string.badge_lookup_failed);

        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFails("B1002", R.string.error_network_small);
    }

    private void assertFails(String id, int message) {
        try {
            BadgeModule.getInstance().findBadge(id);
            fail("found " + id);
        } catch (BadgeException e) {
            assertEquals(Application.getInstance().getString(message), e.getMessage());
        }
    }
}
