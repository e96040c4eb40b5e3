/*
 * Runs three background IntentServices against the replacement server on port 8765 for event 42.
 * Each service's onHandleIntent is called directly on the test thread, so the job has finished
 * before the assertions run. The test registers itself on the default EventBus, and its onEvent
 * methods append every posted event to events in order. This lets the tests check the sequence of
 * refresh start, result or error, and refresh end. The results are checked in the event's
 * DaoSession tables and, for statistics, in what the server kept.
 */
package com.alsadex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.advert.AdvertsUpdatedEvent;
import com.alsadex.common.events.errors.ErrorMessageEvent;
import com.alsadex.common.events.notifications.NotificationsRefreshEvent;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.PushNotificationDao;
import com.alsadex.lns.EventSummaryData;
import com.alsadex.models.PushNotification;
import com.alsadex.models.Statistic;
import com.alsadex.utils.JsonMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.heidelberg.diabeteskongress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;

/** Notifications, statistics and adverts against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The single event id used for the current event, the DAO session and every service intent.
     */
    private static final long EVENT = 42;

    /**
     * Filled in posting order. With EventBus's onEvent methods the events arrive on the posting
     * thread, here the test thread.
     */
    private final List<Object> events = new ArrayList<>();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test. A test that stops it early sets the field to null, so
        // tearDown skips it.
        server = ReplacementServer.start(8765);
        Application.getInstance().setCurrentEventId(EVENT);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives this test instance, so unregistering stops earlier
        // instances from collecting later tests' events.
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop();
        }
    }

    public void onEvent(NotificationsRefreshEvent event) {
        events.add(event);
    }

    public void onEvent(RefreshStateEvent event) {
        events.add(event);
    }

    public void onEvent(ErrorMessageEvent event) {
        events.add(event);
    }

    public void onEvent(AdvertsUpdatedEvent event) {
        events.add(event);
    }

    private DaoSession session() {
        return Application.getInstance().getDaoSession(EVENT);
    }

    /** Runs the intent the call just started. */
    private Intent started() {
        // Takes the oldest service intent the shadow application recorded, without running it;
        // callers build the service and run it.
        return shadowOf(Application.getInstance()).getNextStartedService();
    }

    private void refresh(boolean force) {
        // startRefresh only records the intent. The next lines build the service and run it
        // synchronously.
        RefreshNotificationsService.startRefresh(Application.getInstance(), EVENT, force);
        Intent intent = started();
        Robolectric.buildIntentService(RefreshNotificationsService.class, intent).get().onHandleIntent(intent);
    }

    @Test
    public void thePublishedNotificationsAreSavedAndAnnounced() {
        refresh(false);

        // Exactly three events: refreshing on, the refresh for event 42, and refreshing off.
        assertEquals(3, events.size());
        assertTrue(((RefreshStateEvent) events.get(0)).refreshing);
        assertEquals(EVENT, ((NotificationsRefreshEvent) events.get(1)).eventId);
        assertFalse(((RefreshStateEvent) events.get(2)).refreshing);
        PushNotificationDao dao = session().getPushNotificationDao();
        assertEquals(2, dao.count());
        assertEquals("Room change", dao.load(2L).getTitle());
        // A newly stored notification holds status 0.
        assertEquals(Integer.valueOf(0), dao.load(2L).getStatus());
    }

    @Test
    public void aSecondRefreshWithinFiveMinutesIsSkippedUnlessForced() {
        refresh(false);
        events.clear();
        session().getPushNotificationDao().deleteAll();

        // An unforced call straight after the first posts nothing and stores nothing, even with
        // the table emptied. The skip therefore happens before any download.
        refresh(false);

        assertTrue(events.isEmpty());
        assertEquals(0, session().getPushNotificationDao().count());
    }

    @Test
    public void aForcedRefreshWithoutConnectionSaysSo() {
        // The server is stopped and the field nulled, so the refresh meets no connection and
        // tearDown skips the stop.
        server.stop();
        server = null;

        refresh(true);

        // Index 1 is where the result would be. Here it is the no-connection error, placed between
        // the refreshing-on and refreshing-off events.
        ErrorMessageEvent error = (ErrorMessageEvent) events.get(1);
        assertEquals(Application.getInstance().getString(R.string.err_no_connection), error.message);
        assertFalse(((RefreshStateEvent) events.get(2)).refreshing);
    }

    @Test
    public void theStatisticsAreSentAndTheStoredOnesRemoved() throws Exception {
        // A null id lets the DAO assign one.
        session().getStatisticDao().insert(new Statistic(null, "page", "{\"module\":\"exh\"}"));
        // A read notification with id 5, which the statistics must report.
        session().getPushNotificationDao().insert(new PushNotification(5L, "Hello", "Read me", null, null, new Date(), EventSummaryData.STATUS_READ));

        SendStatsService.start(Application.getInstance(), EVENT);
        Intent intent = started();
        Robolectric.buildIntentService(SendStatsService.class, intent).get().onHandleIntent(intent);

        assertEquals(0, session().getStatisticDao().count());
        // The replacement server returns the statistics it received for event 42. The read
        // notifications come first under the code "notifications" with data.read [5], followed by
        // the stored page statistic.
        JsonNode kept = JsonMapperProvider.getMapper().readTree(new URL(server.getEndpoint() + "/v4/stats?eventId=42")).path("stats");
        assertEquals(2, kept.size());
        assertEquals("notifications", kept.get(0).path("code").asText());
        assertEquals(5, kept.get(0).path("data").path("read").get(0).asInt());
        assertEquals("exh", kept.get(1).path("data").path("module").asText());
    }

    @Test
    public void theAdvertsAreUpdated() {
        Intent intent = new Intent().putExtra("key_event_id", EVENT);
        Robolectric.buildIntentService(UpdateAdvertsService.class, intent).get().onHandleIntent(intent);
        // Run twice: the first run reports that a refresh is required and the second does not. One
        // advert, "ad1", is stored in the end.
        Robolectric.buildIntentService(UpdateAdvertsService.class, intent).get().onHandleIntent(intent);

        AdvertsUpdatedEvent first = (AdvertsUpdatedEvent) events.get(0);
        assertEquals(EVENT, first.getEventId());
        assertTrue(first.isRefreshRequired());
        assertFalse(((AdvertsUpdatedEvent) events.get(1)).isRefreshRequired());
        assertEquals(1, Application.getInstance().getAdvertsCount(EVENT));
        assertEquals("ad1", session().getAdvertDao().loadAll().get(0).getId());
    }
}
