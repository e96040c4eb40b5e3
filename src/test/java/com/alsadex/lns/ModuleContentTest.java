/*
 * Loads the module models InfoModule, MediaModule, SearchModule and LiveModule from event 42's
 * database and checks what they expose. The first test fills the database by starting
 * MultipleInitUpdateIntentService against a ReplacementServer and waiting up to 30 s for a
 * DesignEvent on the EventBus. The other tests insert rows directly through the DAOs. setUp resets
 * UpdateManager and MenuLoader and sets the current event, so no loader state from an earlier test
 * carries over.
 */
package com.alsadex.lns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsadex.Application;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.AMediaCate;
import com.alsadex.models.CategoryMedia;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;
import com.alsadex.models.Media;
import com.alsadex.services.MultipleInitUpdateIntentService;
import com.alsadex.update.MenuLoader;
import com.alsadex.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;

/** What the module screens show, read from an event's database. */
@RunWith(RobolectricTestRunner.class)
public class ModuleContentTest {

    private static final long EVENT = 42;

    /**
     * Receives DesignEvent posts; capacity 10.
     */
    private final BlockingQueue<DesignEvent> designs = new ArrayBlockingQueue<>(10);
    private ReplacementServer server;

    @Before
    public void setUp() {
        UpdateManager.resetInstance();
        MenuLoader.reset();
        Application.getInstance().setCurrentEventId(EVENT);
    }

    @After
    public void tearDown() {
        // Only the first test starts a server and registers, so a non-null server tells tearDown
        // to undo both.
        if (server != null) {
            EventBus.getDefault().unregister(this);
            server.stop();
        }
    }

    /**
     * Found by EventBus through the onEvent name.
     */
    public void onEvent(DesignEvent event) {
        designs.add(event);
    }

    @Test
    public void theSampleEventsModulesShowItsDownloadedContent() throws Exception {
        server = ReplacementServer.start(8765);
        EventBus.getDefault().register(this);
        // A full update of EVENT, run through onCreate and onStartCommand.
        Robolectric.buildService(MultipleInitUpdateIntentService.class,
                MultipleInitUpdateIntentService.createIntent(Application.getInstance(), EVENT, true))
                .create().startCommand(0, 1);
        // poll returns null after 30 s, and the null then fails the test with
        // NullPointerException.
        assertTrue(designs.poll(30, TimeUnit.SECONDS).isSuccess());

        InfoModule info = new InfoModule(EVENT);
        info.load();
        assertEquals("Sample Congress 2025", info.getInfoEvent().getName());
        assertEquals("Europe/Berlin", info.getTimeZone().getID());

        MediaModule media = new MediaModule(EVENT, "med1");
        media.load();
        // The first section of the map is Day 1, so getSections keeps its category order.
        Map.Entry<CategoryMedia, List<Media>> day1 = media.getSections().entrySet().iterator().next();
        assertEquals("Day 1", day1.getKey().getName());
        assertEquals("Opening", day1.getValue().get(0).getName());
        assertEquals("Exhibition hall", day1.getValue().get(1).getName());
        // getTypeName turns the first item's media type into the module's Photos label.
        assertEquals("Photos", media.getTypeName(day1.getValue().get(0)));

        SearchModule search = new SearchModule(EVENT, "acme");
        search.load();
        // The first result group is the Exhibitors module, with exh1 as its first entity.
        Map.Entry<LnsModule, List<LnsEntity>> found = search.getResults().entrySet().iterator().next();
        assertEquals("Exhibitors", found.getKey().getName());
        assertEquals("exh1", found.getValue().get(0).getId());

        LiveModule live = new LiveModule(EVENT);
        live.load();
        assertEquals("Live", live.getTitle());
        assertEquals("Now on", live.getSubtitle());
    }

    @Test
    public void mediasOfNoCategoryComeFirstAndAnUnknownModuleIdTakesTheFirstModule() {
        DaoSession session = Application.getInstance().getDaoSession(EVENT);
        // A media module whose type labels are Photos, Videos and Files.
        session.getMediaModuleDao().insert(new com.alsadex.models.MediaModule("m", "Gallery", true, "Photos", "Videos", "Files"));
        // Poster has no category; Keynote is linked to category c below.
        session.getMediaDao().insert(new Media("a", "Poster", 2, "file", "/a.pdf", null, "m"));
        session.getMediaDao().insert(new Media("b", "Keynote", 1, "video", "/b.mp4", null, "m"));
        session.getCategoryMediaDao().insert(new CategoryMedia("c", "Talks", "m"));
        session.getAMediaCateDao().insert(new AMediaCate(null, "b", "c"));

        // default_module_id matches no module, so load takes the first one, here the only one, m.
        MediaModule media = new MediaModule(EVENT, "default_module_id");
        media.load();

        List<CategoryMedia> categories = new ArrayList<>(media.getSections().keySet());
        // The null key holds media of no category and comes before Talks.
        assertNull(categories.get(0));
        assertEquals("Poster", media.getSections().get(null).get(0).getName());
        assertEquals("Talks", categories.get(1).getName());
        assertEquals("Keynote", media.getSections().get(categories.get(1)).get(0).getName());
        // A video item is labelled Videos and a file item Files, so each type picks its own label.
        assertEquals("Videos", media.getTypeName(media.getSections().get(categories.get(1)).get(0)));
        assertEquals("Files", media.getTypeName(media.getSections().get(null).get(0)));
    }

    @Test
    public void anEmptySearchFindsNothing() {
        DaoSession session = Application.getInstance().getDaoSession(EVENT);
        session.getLnsModuleDao().insert(new LnsModule("m1", "Speakers", "info", null, null, true, false));
        LnsEntity entity = new LnsEntity("e1");
        entity.setName("Ada");
        entity.setIdModule("m1");
        session.getLnsEntityDao().insert(entity);

        // An empty query, although a matching module and entity exist.
        SearchModule search = new SearchModule(EVENT, "");
        search.load();

        // The result map is empty instead of holding every entity.
        assertTrue(search.getResults().isEmpty());
    }
}
