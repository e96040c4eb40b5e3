/*
 * Sends the main screen each kind of request it accepts as an intent, checking that the right
 * screen or effect follows. The app under test and a replacement server on port 8765 are started
 * before the test and stopped after it. The single test is one long sequence sharing the host's
 * back stack, so each step starts where the previous one left off. send delivers an intent to
 * GEMainActivity and polls a condition. serverStats reads back from the server what the app posted
 * there.
 */
package com.alsadex.modules.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.entities.Vote;
import com.alsadex.lns.EncounterStore;
import com.alsadex.models.Encounter;
import com.alsadex.models.BeaconTrigger;
import com.alsadex.models.Download;
import com.alsadex.remote.dispatch.LnsDispatcher;
import com.alsadex.remote.dispatch.LocationDispatcher;
import com.alsadex.services.DownloaderService;
import com.alsadex.start.AndroidHost;
import com.heidelberg.diabeteskongress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ReplacementServer;

import static com.alsadex.modules.home.HomeButtonsTest.HOME;
import static com.alsadex.modules.home.HomeButtonsTest.shows;

/** The requests the main screen is given as intents (links, notifications, the app's dispatchers). */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest {

    private static final long EVENT = 42;

    private ReplacementServer server;
    private AndroidHost host;
    private Context app;

    @Before
    public void start() throws Exception {
        // A fixed port; stopServer stops the server after each test, so the next start can open
        // the port again.
        server = ReplacementServer.start(8765);
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost();
        host.launch();
        // Up to a minute for the first launch to reach the home grid.
        assertTrue("home", host.runUntil(HOME, 60000));
    }

    @After
    public void stopServer() {
        // The app is closed before the server it talks to is stopped.
        host.close();
        server.stop();
    }

    /** Sends the intent to the main screen as Android delivers it, and runs until the condition holds. */
    private boolean send(Intent intent, AndroidHost.Condition then) throws InterruptedException {
        // setClass routes every action to GEMainActivity. FLAG_ACTIVITY_NEW_TASK is needed because
        // the intent is started from the application context, not from an activity.
        app.startActivity(intent.setClass(app, GEMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Returns false after 10 s without the condition, so each caller wraps it in assertTrue.
        return host.runUntil(then, 10000);
    }

    /** The statistics the replacement server was sent for the event. */
    private String serverStats() {
        // A GET on the server's stats endpoint for event 42, reading the whole body as UTF-8.
        try (InputStream in = new URL(server.getEndpoint() + "/v4/stats?eventId=" + EVENT).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked, so the condition that polls this method needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theMainScreenOpensWhatEachIntentActionAsksFor() throws Exception {
        // key_dispatch_module with a target: the lns dispatcher's entity
        LnsDispatcher lns = new LnsDispatcher(app, EVENT);
        // The dispatcher opens entity exh1 of module exh without going through send.
        lns.setModuleKey("exh");
        lns.open("exh1");
        assertTrue(host.runUntil(shows("Acme Medical"), 10000));
        // there, back first closes the comments opened on its social bar, then the screen
        host.getCurrent().findViewById(R.id.socialbar_bar).performClick();
        assertTrue(host.runUntil(shows("Maria: Great demo of the new scalpel."), 10000));
        host.back();
        // After the first back, the comments text has gone while the entity's screen is still
        // current.
        assertFalse(AndroidHost.texts(host.getCurrent()).contains("Maria: Great demo of the new scalpel."));
        assertTrue(AndroidHost.texts(host.getCurrent()).contains("Acme Medical"));
        host.back();
        assertTrue(host.runUntil(HOME, 5000));
        // a pushed module the app does not know: the notification center
        assertTrue(send(new Intent("key_dispatch_module").putExtra("key_dispatch_module", "news")
                .putExtra("key_dispatch_push", true), shows("The cardiology workshop moves to Room 2.")));

        // key_dispatch_lns names both the module id and the entity id.
        assertTrue(send(new Intent("key_dispatch_lns").putExtra("key_lns_module_id", "exh")
                .putExtra("key_entity_id", "exh2"), shows("Beta Pharma")));
        // a link of the app's form
        assertTrue(send(new Intent(Intent.ACTION_VIEW, Uri.parse("guide://event/42/lns/exh/exh3")), shows("Cardio Systems")));
        // Dispatches the floor plan plan_b of module map1 at point (100, 100); the plan's "Hall B"
        // text confirms that it opened.
        LocationDispatcher location = new LocationDispatcher(app, EVENT);
        location.setModuleKey("map1");
        location.dispatch("plan_b", 100, 100);
        assertTrue(host.runUntil(shows("Hall B"), 10000));
        assertTrue(send(new Intent("key_dispatch_live"), shows("Live")));
        assertTrue(send(new Intent("key_dispatch_webview").putExtra("key_title", "Sponsor")
                .putExtra("key_url", "https://example.org/sponsor"), shows("Sponsor")));
        assertTrue(send(new Intent("key_dispatch_myagenda"), shows("My agenda")));
        // the own card a badge lookup keeps: its badge, then the card's details
        Encounter card = new Encounter();
        // Marked as the person's own card, which key_dispatch_badge then shows by its badge
        // number.
        card.setMyCarte(true);
        card.setFirstname("Anna");
        card.setLastname("Schmidt");
        card.setFunction("Product manager");
        card.setBadge("B1001");
        EncounterStore.getInstance().save(card, true);
        assertTrue(send(new Intent("key_dispatch_badge"), shows("B1001")));
        // The id is read only after save, which is where it is set on the card.
        assertTrue(send(new Intent("key_dispatch_encounter").putExtra("key_encounter_id", card.getId()),
                shows("Product manager")));

        // a vote to confirm; confirmed, it goes to the server as a statistic
        Intent vote = new Intent("key_action_vote").putExtra("key_vote", new Vote("v1", "Best poster"));
        // Looks only for the vote's title in the screen's texts.
        assertTrue(send(vote, new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                return AndroidHost.texts(current).toString().contains("Best poster");
            }
        }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll makes a new HTTP request, until the vote's title appears in the stats the app
        // sent.
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                return serverStats().contains("Best poster");
            }
        }, 10000));

        // the search "ib_reset" zeroes the beacon triggers
        DaoSession session = Application.getInstance().getDaoSession(EVENT);
        // The first stored trigger is set to a count of 1, so a reset to 0 is observable.
        BeaconTrigger trigger = session.getBeaconTriggerDao().loadAll().get(0);
        trigger.setCurrentCount(1);
        trigger.update();
        // The search query "ib_reset" is a command rather than a text search.
        Intent reset = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ib_reset");
        assertTrue(send(reset, new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                return "Reset done".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Reloaded from the DAO rather than using the trigger object above, so the stored count is
        // what gets checked.
        assertEquals(Integer.valueOf(0), session.getBeaconTriggerDao().loadAll().get(0).getCurrentCount());

        // home, from as deep as the screens above went
        assertTrue(send(new Intent("key_dispatch_home"), HOME));

        // an update, at home: the event's files are fetched again, and home stays
        Download plan = session.getDownloadDao().loadAll().get(0);
        // The local file of the first download's URL is deleted, so its reappearance shows that
        // the update fetched it again.
        final File file = DownloaderService.getFile(app, plan.getUrl());
        assertTrue(file.delete());
        assertTrue(send(new Intent("key_action_update"), new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                return file.exists();
            }
        }));
        // After the refetch, the home grid must still be current.
        assertTrue(host.runUntil(HOME, 5000));
    }
}
