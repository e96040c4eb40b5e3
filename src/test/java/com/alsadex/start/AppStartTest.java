package com.alsadex.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsadex.common.events.advert.AdvertsUpdatedEvent;
import com.alsadex.modules.basic.GEMainActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's start, as a person starts it: the replacement server runs, the launcher downloads the
 * sample event and its home screen shows, its adverts refreshed. Prints the texts on screen and writes
 * target/start-home.png (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ScreenTest {

    private final List<AdvertsUpdatedEvent> adverts = new CopyOnWriteArrayList<>();

    public void onEvent(AdvertsUpdatedEvent event) {
        adverts.add(event);
    }

    @Test
    public void theLauncherDownloadsTheSampleEventAndShowsItsHome() throws Exception {
        EventBus.getDefault().register(this);
        host.launch();

        boolean home = host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                return current instanceof GEMainActivity && AndroidHost.texts(current).contains("Exhibitors");
            }
        }, 60000);

        Activity shown = host.getCurrent();
        List<String> texts = AndroidHost.texts(shown);
        System.out.println("On screen (" + shown.getClass().getSimpleName() + "):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File screenshot = new File("target/start-home.png");
        AndroidHost.screenshot(shown, screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        assertTrue("the home screen of the sample event shows", home);
        assertTrue("the event's adverts are refreshed", host.runUntil(current -> !adverts.isEmpty(), 10000));
    }
}
