/*
 * Refreshes one entity's social data through RefreshSocialService against the replacement server,
 * then checks the posted SocialUpdateEvent and the database. The test inserts the entity row first
 * and later reads its check-in count back from that row. The service runs its work on the test
 * thread, so the event is already in the list when the assertions run.
 */
package com.alsadex.services.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.social.SocialUpdateEvent;
import com.alsadex.dao.CommentDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.LnsEntity;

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

@RunWith(RobolectricTestRunner.class)
public class RefreshSocialServiceTest {

    private static final long EVENT = 42;

    /**
     * A plain list: delivery happens on the test thread.
     */
    private final List<SocialUpdateEvent> events = new ArrayList<>();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(SocialUpdateEvent event) {
        events.add(event);
    }

    @Test
    public void theSocialBarOfAnEntityIsStoredAndPosted() {
        DaoSession session = Application.getInstance().getDaoSession(EVENT);
        session.getLnsEntityDao().insert(new LnsEntity("exh1"));

        // Starts for event 42, module "exh", entity "exh1"; the intent is only recorded until it
        // is run below.
        RefreshSocialService.start(Application.getInstance(), EVENT, "exh", "exh1");
        Intent intent = shadowOf(Application.getInstance()).getNextStartedService();
        Robolectric.buildIntentService(RefreshSocialService.class, intent).get().onHandleIntent(intent);

        SocialUpdateEvent event = events.get(0);
        assertEquals("exh1", event.entityId);
        // The event carries the like count and the comments from the server.
        assertEquals(3, event.likeCount);
        assertEquals("Maria", event.comments.get(0).getAuthor());
        // Clears the identity cache so the load returns the row the service updated, not the
        // entity inserted above.
        session.clear();
        assertEquals(Integer.valueOf(1), session.getLnsEntityDao().load("exh1").getCheckInCount());
        // Two comments are stored for exh1, linked to it by IdLnsEntity.
        assertEquals(2, session.getCommentDao().queryBuilder().where(CommentDao.Properties.IdLnsEntity.eq("exh1")).count());
    }
}
