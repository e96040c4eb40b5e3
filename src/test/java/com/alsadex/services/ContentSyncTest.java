/*
 * Drives the content sync services under Robolectric against a local replacement server on port
 * 8765, then checks what the services store in event 42's database and what they post on the
 * default EventBus. Each test starts the server, resets the update, menu and event-list
 * singletons, and registers on the bus. The handlers put every delivered event into a queue, and
 * next() reads from that queue in order. The init service goes through Robolectric's service
 * controller. The check-update and downloader services, and the launcher task, run their work on
 * the test thread. Two tests stop the server early to make the network fail, and they null the
 * field so tearDown does not stop it again.
 */
package com.alsadex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.common.events.init.InitSucceededEvent;
import com.alsadex.common.events.sync.SyncEvent;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.ExternalEventDao;
import com.alsadex.entities.UpdateMessage;
import com.alsadex.mappers.event.UpdateMessageMapper;
import com.alsadex.lns.EventsModule;
import com.alsadex.models.Download;
import com.alsadex.models.HomeButton;
import com.alsadex.models.InfoEvent;
import com.alsadex.modules.eventslauncher.AddEventByCodeTask;
import com.alsadex.modules.eventslauncher.AddEventErrorEvent;
import com.alsadex.modules.eventslauncher.EventAddedEvent;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.update.EventListLoader;
import com.alsadex.update.MenuLoader;
import com.alsadex.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;

/** An event's content from the replacement server: first download, update, files, launcher. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    /**
     * The event id used by every service intent, DAO session and assertion here; the launcher test
     * also expects it as Long.valueOf(42) and in the module id "el42".
     */
    private static final long EVENT = 42;

    /**
     * A blocking queue so next() can wait with a timeout for posts that come from a service's
     * thread; at capacity 100, add() throws IllegalStateException rather than blocking the poster.
     */
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(100);
    /**
     * Set to null by tests that stop the server themselves, so tearDown skips a second stop.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server on the fixed port for each test; tearDown stops it so the next test can
        // bind the same port again.
        server = ReplacementServer.start(8765);
        // Clears singleton state that an earlier test in this JVM may have filled, so each test
        // starts from an empty event.
        UpdateManager.resetInstance();
        MenuLoader.reset();
        EventListLoader.reset();
        // Code that reads the application's current event, rather than an id it is given, then
        // works on the same event as the services.
        Application.getInstance().setCurrentEventId(EVENT);
        // Registration comes after the resets; greenrobot EventBus finds the public onEvent
        // methods by their parameter type.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregisters before stopping the server, so the default bus keeps no reference to this
        // test instance.
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each handler only enqueues its event; the tests pick the events out with next().
     */
    public void onEvent(DesignEvent event) {
        events.add(event);
    }

    public void onEvent(InitSucceededEvent event) {
        events.add(event);
    }

    public void onEvent(SyncEvent event) {
        events.add(event);
    }

    public void onEvent(EventAddedEvent event) {
        events.add(event);
    }

    public void onEvent(AddEventErrorEvent event) {
        events.add(event);
    }

    /**
     * Waits up to 30 s for each event and drops any event of another type. For example, with
     * [SyncEvent, InitSucceededEvent] queued, next(InitSucceededEvent.class) discards the
     * SyncEvent and returns the second event. A timeout fails with a message such as "no
     * DesignEvent".
     */
    private <T> T next(Class<T> type) throws InterruptedException {
        Object event;
        do {
            event = events.poll(30, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), event);
        } while (!type.isInstance(event));
        return type.cast(event);
    }

    /**
     * With init true, the run is a first download that ends in a DesignEvent; with false it is an
     * update run that ends in an InitSucceededEvent. The service is created and given one start
     * command with flags 0 and start id 1.
     */
    private void run(boolean init) {
        Robolectric.buildService(MultipleInitUpdateIntentService.class,
                MultipleInitUpdateIntentService.createIntent(Application.getInstance(), EVENT, init))
                .create().startCommand(0, 1);
    }

    private DaoSession session() {
        return Application.getInstance().getDaoSession(EVENT);
    }

    @Test
    public void theFirstDownloadFillsTheEventsDatabase() throws Exception {
        run(true);
        // Waits for the design to succeed before any read, so the asserts see the database after
        // the whole first download.
        assertTrue(next(DesignEvent.class).isSuccess());

        assertTrue(ContentSyncManager.getInstance().isEventReady(EVENT));
        DaoSession session = session();
        // Loads by string primary key; a missing row gives null, which fails with a
        // NullPointerException rather than an assertion message.
        assertEquals("Exhibitors", session.getLnsModuleDao().load("exh").getName());
        assertEquals("Acme Medical", session.getLnsEntityDao().load("exh1").getName());
        assertEquals(2, session.getPlanDao().count());
        assertTrue(session.getBoothDao().count() > 0);
        assertEquals(2, session.getMediaDao().count());
        assertEquals(1, session.getBeaconTriggerDao().count());
        assertEquals("map1", session.getPoiDao().load("poi_info").getModuleId());
        assertNotNull(session.getEventsLauncherModuleDao().load("el42"));
        assertEquals("Europe/Berlin", session.getInfoEventDao().load(EVENT).getTimezone());
        assertEquals(1, session.getCreditsDao().count());
        assertEquals(1, session.getAdvertDao().count());
        assertTrue(session.getDownloadDao().count() > 0);
        assertNotNull(session.getDesignDao().queryBuilder().unique().getHbgColor());
        assertEquals(Integer.valueOf(2), session.getMenuTemplateDao().queryBuilder().unique().getLinesCount());

        List<HomeButton> buttons = MenuLoader.getInstance().getButtons();
        // The menu loader builds 21 home buttons from the stored menu; the first is the info
        // module and the second links to the "exh" module.
        assertEquals(21, buttons.size());
        assertEquals("info", buttons.get(0).getModule());
        assertEquals("exh", buttons.get(1).getModuleId());
    }

    @Test
    public void aNewerVersionIsFoundAndApplied() throws Exception {
        run(true);
        assertTrue(next(DesignEvent.class).isSuccess());
        Robolectric.buildIntentService(CheckUpdateService.class).get()
                .onHandleIntent(new Intent().putExtra("key_event_id", EVENT));
        // With the server still at its first version the check posts nothing, and the DesignEvent
        // was already taken, so the queue must be empty.
        assertTrue(events.isEmpty());
        // an update with nothing found succeeds, with nothing to apply
        run(false);
        assertEquals(EVENT, next(InitSucceededEvent.class).getEventId());

        // The server now offers version 2 of the event, so the next check posts a SyncEvent for
        // it.
        server.publish(EVENT, 2);
        Robolectric.buildIntentService(CheckUpdateService.class).get()
                .onHandleIntent(new Intent().putExtra("key_event_id", EVENT));
        assertEquals(EVENT, next(SyncEvent.class).eventId);

        run(false);
        assertEquals(EVENT, next(InitSucceededEvent.class).getEventId());
        assertEquals(2, Application.getInstance().getVersion(EVENT));
        // Clears the session's identity cache so the following loads read the rows the update
        // wrote, not entities cached before it.
        session().clear();
        assertEquals("Beta Pharma GmbH", session().getLnsEntityDao().load("exh2").getName());
        assertNotNull(session().getLnsEntityDao().load("exh5"));
        // Version 2 changes one entity's name, adds exh5 and removes exh4.
        assertNull(session().getLnsEntityDao().load("exh4"));
        assertEquals(1, session().getAMediaCateDao().count());
    }

    @Test
    public void aDesignFileThatCannotBeFetchedFailsWithoutStayingBusy() throws Exception {
        UpdateManager manager = UpdateManager.getInstance(EVENT);
        // The check must return a result while the server is up; the server is stopped only after
        // that.
        assertNotNull(manager.checkForUpdates(true));
        server.stop();
        server = null;

        assertFalse(manager.fetchEventData(EVENT));
        // After the failed fetch the manager must report it is no longer updating, or later checks
        // would see it as still busy.
        assertFalse(manager.isUpdating());
    }

    @Test
    public void anUnknownObjectInTheServersUpdateAnswerIsPassedOver() throws Exception {
        // The "changes" object is not read into the message. Parsing must not throw on it and must
        // still read the flag and the text. The mapper gets the answer's length and the event id.
        String answer = "{\"changes\":{\"modules\":[\"exh\"]},\"isuptodate\":false,\"message\":\"New content\",\"size\":\"2\"}";
        UpdateMessage message = (UpdateMessage) new UpdateMessageMapper(answer.length(), EVENT)
                .parse(new ByteArrayInputStream(answer.getBytes("UTF-8")));

        assertFalse(message.isUpToDate());
        assertEquals("New content", message.getMessage());
    }

    @Test
    public void theEventsFilesAreDownloaded() throws Exception {
        run(true);
        assertTrue(next(DesignEvent.class).isSuccess());

        // Runs the download queue on the test thread; afterwards each stored Download's URL must
        // map to a non-empty local file.
        Robolectric.buildIntentService(DownloaderService.class).get()
                .onHandleIntent(new Intent().putExtra("key_event_id", EVENT));

        for (Download download : session().getDownloadDao().loadAll()) {
            assertTrue(download.getUrl(), DownloaderService.getFile(Application.getInstance(), download.getUrl()).length() > 0);
        }
    }

    @Test
    public void theLauncherListsItsEventsAndAddsOneByCode() throws Exception {
        List<InfoEvent> all = EventListLoader.getInstance().getEvents();
        // Unfiltered, the list holds only event 42; the "@diab" filter turns up event 43, which is
        // not in that list.
        assertEquals(1, all.size());
        assertEquals(Long.valueOf(42), all.get(0).getId());
        assertEquals(Long.valueOf(43), EventListLoader.getInstance().getFilteredEvents("@diab").get(0).getId());

        // "el42" is the events-launcher module that the first download stores for this event.
        EventsModule module = new EventsModule(EVENT, "el42");
        // The task runs on the test thread. A valid code posts EventAddedEvent and stores exactly
        // one ExternalEvent marked as manually added.
        new AddEventByCodeTask(module, "DIAB43").run();
        assertEquals("Diabetes Day", next(EventAddedEvent.class).event.getName());
        assertEquals(1, session().getExternalEventDao().queryBuilder()
                .where(ExternalEventDao.Properties.ManuallyAdded.eq(true)).count());

        // An unknown code posts AddEventErrorEvent with the server's message and no added event.
        new AddEventByCodeTask(module, "NOPE").run();
        assertEquals("Wrong code", next(AddEventErrorEvent.class).message);
    }

    @Test
    public void withoutTheServerTheFirstDownloadFailsAndLeavesNothing() throws Exception {
        // The server is stopped before the first run, so every request of the first download
        // fails.
        server.stop();
        server = null;
        run(true);
        DesignEvent event = next(DesignEvent.class);

        assertFalse(event.isSuccess());
        assertFalse(ContentSyncManager.getInstance().isEventReady(EVENT));
        // A failed first download leaves the event not ready and stores no module rows.
        assertEquals(0, session().getLnsModuleDao().count());
    }
}
