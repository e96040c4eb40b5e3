/*
 * Walks the sample event's home screen. One test clicks every grid button and returns, and the
 * others cover the side menu, the gallery, the credits and the web links. HOME and shows are
 * conditions that other tests import as well. HOME holds on the main activity with "Floor plans"
 * visible and no dialog showing, and shows(text) holds off home when the text or the visible
 * action bar title matches. The button test keeps a LinkedHashMap of module keys in insertion
 * order, so the button that switches events comes last. That step leaves no home to return to.
 */
package com.alsadex.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.alsadex.models.HomeButton;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sample event's home: each button opens its module's screen, and back comes home again (another
 * event's home in the modern design); the side menu opens a module too; what the gallery and the
 * credits hand to other apps; the event's web links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest extends ScreenTest {

    /** The home's module grid is on show, no dialog over it. */
    public static final AndroidHost.Condition HOME = new AndroidHost.Condition() {
        @Override
        public boolean holds(Activity current) {
            // The latest dialog can be an old one that is still referenced, so it only blocks HOME
            // while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return current instanceof GEMainActivity && AndroidHost.texts(current).contains("Floor plans")
                    && (dialog == null || !dialog.isShowing());
        }
    };

    /** Off the home screen, the text (or the action bar's title) shows. */
    public static AndroidHost.Condition shows(final String text) {
        return new AndroidHost.Condition() {
            @Override
            public boolean holds(Activity current) {
                // A bar is only looked up on AppCompat activities; other activities can match on
                // their texts alone.
                ActionBar bar = current instanceof AppCompatActivity ? ((AppCompatActivity) current).getSupportActionBar() : null;
                // String.valueOf turns a null title into the text "null", so a missing title never
                // matches an ordinary text.
                return !HOME.holds(current) && (AndroidHost.texts(current).contains(text)
                        || bar != null && bar.isShowing() && text.equals(String.valueOf(bar.getTitle())));
            }
        };
    }

    @Test
    public void eachHomeButtonOpensItsModuleWithTheSampleContentAndBackComesHome() throws Exception {
        // module key (the sample's home button) -> a title or text of its screen
        Map<String, String> screens = new LinkedHashMap<>();
        // Insertion order is the visiting order, and the values are what each module's screen must
        // show.
        screens.put("info", "Berlin");
        screens.put("lns:exh", "Exhibitors");
        screens.put("lns:prog", "Program");
        screens.put("map", "Hall A");
        screens.put("media", "Opening");
        screens.put("myvisit", "My visit");
        screens.put("myagenda", "My agenda");
        screens.put("search", "Acme Medical");
        // This value is matched against the activity's simple class name, as the condition below
        // allows.
        screens.put("qrcode", "QrCodeActivity");
        screens.put("notifications", "The cardiology workshop moves to Room 2.");
        screens.put("live", "Live");
        screens.put("networking", "Fill in my card");
        screens.put("badge", "Look up a badge");
        screens.put("photobooth", "Photobooth");
        screens.put("weblink", "Website");
        screens.put("weblinkbis", "Links");
        screens.put("confi", "Settings");
        screens.put("preferences", "Clear cache");
        screens.put("events", "Add");
        screens.put("credits", "Sample Congress 2025 guide");
        // another event's button opens that event in place of this one: last; its home is of the
        // "modern" design (stubs/server/data/43/theme.json), a list of the buttons with their subtitles
        screens.put("event", "Program");

        host.launch();
        assertTrue("home", host.runUntil(HOME, 60000));
        AdapterView<?> grid = (AdapterView<?>) host.getCurrent().findViewById(R.id.home_buttons);
        // The grid must hold exactly as many buttons as the map has entries, so no button goes
        // unvisited.
        assertEquals(screens.size(), grid.getCount());

        for (Map.Entry<String, String> screen : screens.entrySet()) {
            // Read again on each round, because the current activity after going back may not be
            // the one from the previous round.
            grid = (AdapterView<?>) host.getCurrent().findViewById(R.id.home_buttons);
            int position = 0;
            // A linear scan for the button whose key matches. For example, a button of module
            // "lns" with id "exh" matches "lns:exh".
            while (!screen.getKey().equals(key((HomeButton) grid.getItemAtPosition(position)))) {
                position++;
            }
            // The item view comes from the adapter, because performItemClick is given a view for
            // the clicked position.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
            if (screen.getKey().equals("search")) {
                // the system's search dialog hands the typed query to the searchable activity
                host.getCurrent().startActivity(new Intent(Intent.ACTION_SEARCH).setClass(host.getCurrent(), GEMainActivity.class)
                        .putExtra(SearchManager.QUERY, "Acme"));
            }
            final String expected = screen.getValue();
            assertTrue(screen.getKey(), host.runUntil(new AndroidHost.Condition() {
                @Override
                public boolean holds(Activity current) {
                    // Either the current activity's class name or the shown text counts as
                    // reaching the screen.
                    return expected.equals(current.getClass().getSimpleName()) || shows(expected).holds(current);
                }
            }, 20000));
            host.back();
            // The other event replaced this one and nothing is beneath it, so back finishes the
            // activity instead of returning home.
            if (screen.getKey().equals("event")) {
                // no launcher event to go back to: the app closes
                assertTrue(host.getCurrent().isFinishing());
            } else {
                assertTrue("back from " + screen.getKey(), host.runUntil(HOME, 5000));
            }
        }
    }

    @Test
    public void theSideMenuOpensTheGalleryWhosePhotoGoesToTheViewer() throws Exception {
        host.launch();
        assertTrue("home", host.runUntil(HOME, 60000));

        // the side menu lists the home buttons with their subtitles
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) host.getCurrent().findViewById(android.R.id.content)).getChildAt(0);
        // false opens the drawer without animation, so its items show at once.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(host.runUntil(AndroidHost.showing("Photos"), 5000));
        host.tap("Photos");
        assertTrue(host.runUntil(AndroidHost.showing("Day 1", "Opening", "Exhibition hall"), 10000));
        // Choosing an item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        host.tap("Opening");
        // The result of the wait is not checked here; the intent asserts below fail if nothing was
        // handed over.
        host.runUntil(current -> host.getRequest() != null, 2000);
        Intent view = host.getRequest();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The photo is handed over as a file under event 42's files.
        assertTrue(view.getDataString(), view.getDataString().endsWith("/files/42/photo1.png"));
    }

    @Test
    public void theCreditsLogoAndBannerOpenTheirLinks() throws Exception {
        host.launch();
        assertTrue("home", host.runUntil(HOME, 60000));
        // its home button, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("credits", null, null, true);
        assertTrue(host.runUntil(AndroidHost.showing("Sample Congress 2025 guide"), 10000));

        host.getCurrent().findViewById(R.id.credits_logo).performClick();
        // The logo hands one intent to another app.
        host.runUntil(current -> host.getRequest() != null, 2000);
        assertEquals(Uri.parse("https://example.org"), host.getRequest().getData());
        host.getCurrent().findViewById(R.id.credits_banner).performClick();
        // The banner adds a second intent, so the wait is for two handed intents in total.
        host.runUntil(current -> host.getIntentsForOtherApps().size() == 2, 2000);
        assertEquals(Uri.parse("https://example.org/sponsor"), host.getRequest().getData());
    }

    @Test
    public void theWebLinkButtonLoadsItsPageAndTheLinksButtonListsTheEventsLinks() throws Exception {
        host.launch();
        assertTrue("home", host.runUntil(HOME, 60000));
        // their home buttons, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("weblink", null, null, true);
        // Done when the web view on the screen reports this URL as its last load.
        assertTrue(host.runUntil(current -> "https://congress.example.org/".equals(loaded(current)), 10000));
        host.back();
        assertTrue(host.runUntil(HOME, 5000));

        ((GEMainActivity) host.getCurrent()).dispatchModule("weblinkbis", null, null, true);
        assertTrue(host.runUntil(AndroidHost.showing("Congress site", "Travel and hotels"), 10000));
        // Tapping a listed link loads its URL in the same web view.
        host.tap("Travel and hotels");
        assertTrue(host.runUntil(current -> "https://congress.example.org/travel".equals(loaded(current)), 10000));
    }

    private static String loaded(Activity current) {
        WebView page = (WebView) current.findViewById(R.id.weblink_webview);
        // Null when the current screen has no web view, so the conditions above simply keep
        // waiting.
        return page == null ? null : shadowOf(page).getLastLoadedUrl();
    }

    private static String key(HomeButton button) {
        // Only "lns" buttons carry a module id in the key, because several of them share that
        // module. Every other button is keyed by its module alone.
        return button.getModule() + (button.getModule().equals("lns") ? ":" + button.getModuleId() : "");
    }
}
