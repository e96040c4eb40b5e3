/*
 * Logs a networking badge in through V3LoginService against the replacement server, then checks
 * the events and the stored own card. login() calls the static starter, takes the intent it
 * recorded, builds the service with that intent and runs onHandleIntent on the test thread. The
 * events therefore arrive in the list in posting order: a start event, then a success or an error.
 * Success stores the own card in EncounterStore, and a refusal leaves none.
 */
package com.alsadex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.lns.EncounterStore;
import com.alsadex.models.Encounter;
import com.heidelberg.diabeteskongress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;

/** Networking badge login against the replacement server: the own card, or the refusal. */
@RunWith(RobolectricTestRunner.class)
public class V3LoginServiceTest {

    private static final long EVENT = 42;

    private final List<Object> events = new ArrayList<>();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        // Sets the current event before the login, like the other service tests here.
        Application.getInstance().setCurrentEventId(EVENT);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(LoginStartedEvent event) {
        events.add(event);
    }

    public void onEvent(LoginSucceededEvent event) {
        events.add(event);
    }

    public void onEvent(LoginErrorEvent event) {
        events.add(event);
    }

    /**
     * The badge and a driver name are passed straight to the service; the tests use "badgev" for
     * the known badge and "badge" for the refused one.
     */
    private void login(String badge, String driver) {
        V3LoginService.start(Application.getInstance(), EVENT, badge, driver);
        Intent intent = shadowOf(Application.getInstance()).getNextStartedService();
        Robolectric.buildIntentService(V3LoginService.class, intent).get().onHandleIntent(intent);
    }

    @Test
    public void aKnownBadgeStoresTheOwnCard() {
        login("B1001", "badgev");

        assertTrue(events.get(0) instanceof LoginStartedEvent);
        // The success event comes second, right after the start event.
        LoginSucceededEvent succeeded = (LoginSucceededEvent) events.get(1);
        assertEquals(EVENT, succeeded.getEventId());
        Encounter card = EncounterStore.getInstance().getMyCard();
        // The stored card is the one the success event carries, matched by id.
        assertEquals(succeeded.getData().getId(), card.getId());
        assertEquals("Schmidt", card.getLastname());
        assertEquals("Product manager", card.getFunction());
        assertEquals("+49 30 1234567", card.getPhone());
        assertEquals("B1001", card.getBadge());
        // The card gets a date with a positive time.
        assertTrue(card.getDate().getTime() > 0);
    }

    @Test
    public void aRefusedBadgeEndsInTheErrorEvent() {
        login("B9999", "badge");

        assertTrue(events.get(0) instanceof LoginStartedEvent);
        LoginErrorEvent error = (LoginErrorEvent) events.get(1);
        // A refusal carries code 0 and the app's localized auth error text.
        assertEquals(0, error.getCode());
        assertEquals(Application.getInstance().getString(R.string.error_auth), error.getMessage());
        // Nothing is posted after the error.
        assertEquals(2, events.size());
        assertNull(EncounterStore.getInstance().getMyCard());
    }
}
