/*
 * Drives the basic fragment activity with a minimal fragment and activity declared here, checking
 * theme, toolbar layout, colours and when a load result reaches the fragment. start stores a
 * design row for event 42, sets it as the current event, builds the activity with that event id
 * and drains the main looper, so every test begins after the first load has been delivered.
 * ContentFragment keeps whatever onLoadResult receives in loaded. The tests reset it to null and
 * then watch whether and when the fixed "content" from refreshDataModel comes back.
 */
package com.alsadex.modules.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.alsadex.Application;
import com.alsadex.lns.BaseModule;
import com.alsadex.models.Design;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.ui.DesignTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BasicScreenTest {

    /**
     * The same id is used for the DAO session that receives the design row and for the
     * key_event_id extra of the starting intent.
     */
    private static final long EVENT = 42;

    /** The smallest screen on the basic fragment: a text, loaded content kept for the test. */
    public static class ContentFragment extends GEBasicFragment<BaseModule, LnsAdapterFlags> {
        /**
         * Only onLoadResult and the tests assign this field, so a null after a reset means no
         * result has been delivered since.
         */
        Object loaded;

        @Override
        public int getLayoutId() {
            // A stock platform layout with a single text view, so the fragment needs no layout
            // resource of its own.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected LnsAdapterFlags createPresenter() {
            // The shared default style, whose primary colour the first test reads back after the
            // design row is applied.
            return LnsAdapterFlags.getDefaultStyle();
        }

        @Override
        protected BaseModule createDataModel() {
            // No data model is needed, because the tests only exercise the load path through
            // refreshDataModel.
            return null;
        }

        @Override
        protected Object refreshDataModel() {
            // The value every load delivers. The tests compare loaded against this exact string.
            return "content";
        }

        @Override
        protected void onLoadResult(Object data) {
            loaded = data;
        }
    }

    public static class ContentActivity extends GEBasicFragmentActivity {
        @Override
        protected Fragment createFragment() {
            // The tests find this fragment again by the tag returned below.
            return new ContentFragment();
        }

        @Override
        protected String getFragmentTag() {
            return "content";
        }
    }

    /**
     * Must run before anything else in a test. The design row and the current event id are in
     * place before the activity is built.
     */
    private static ContentActivity start(String background, String text) {
        DesignTest.cacheProgressDrawable();
        Application.getInstance().setCurrentEventId(EVENT);
        // The background and text arguments fill the fourth and fifth design fields as hex without
        // a leading sign. For example, "003366" is read back below as the opaque colour
        // 0xFF003366. The null id lets the DAO assign one.
        Application.getInstance().getDaoSession(EVENT).getDesignDao().insert(new Design(null, 0L, 1, background, text,
                "F5F5F5", "FFFFFF", "CCCCCC", "333333", null, null, null, null));
        Intent intent = new Intent().putExtra("key_event_id", EVENT);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, which is why loaded already holds
        // "content" when the first test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aBasicScreenStartsWithTheDesignOfItsEventAndShowsItsFragmentBelowTheToolbar() {
        ContentActivity activity = start("003366", "FFFFFF");

        // Light text "FFFFFF" on the dark "003366" gives the dark theme, the opposite of the case
        // tested further down.
        assertFalse(activity.isLightTheme());
        assertSame(activity.findViewById(R.id.toolbar).getParent(), activity.findViewById(R.id.framelayout1).getParent());
        assertNotNull(activity.getSupportActionBar());
        assertEquals(0xFF003366, ContextCompat.getColor(activity, R.color.ge_actionbar_background_color));
        assertEquals(0xFF003366, LnsAdapterFlags.getDefaultStyle().getPrimaryColor());

        ContentFragment fragment = (ContentFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
        View root = fragment.getView();
        // The fragment's root view sits directly inside framelayout1, the container that shares
        // its parent with the toolbar.
        assertSame(activity.findViewById(R.id.framelayout1), root.getParent());
        // the styled screen starts below the toolbar laid over it
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material),
                root.getPaddingTop());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("content", fragment.loaded);
    }

    @Test
    public void darkTextOnALightActionBarGivesTheLightTheme() {
        assertTrue(start("EEEEEE", "333333").isLightTheme());
    }

    @Test
    public void aResultArrivingDuringTheTransitionWaitsForItsEnd() throws Exception {
        ContentFragment fragment = (ContentFragment) start("003366", "FFFFFF").getSupportFragmentManager()
                .findFragmentByTag("content");
        // Cleared so that only a delivery made after this point can set it again.
        fragment.loaded = null;

        // Simulates the start of a transition by calling the listener method directly, without a
        // real animation object.
        fragment.onAnimationStart(null);
        // get() blocks until the background work is done. Idling the looper then runs anything
        // posted, yet loaded must stay null while the transition is open.
        new LoadTask(fragment).executeTask().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.loaded);

        // The end of the transition alone delivers the held result; no further looper idling is
        // needed.
        fragment.onAnimationEnd(null);
        assertEquals("content", fragment.loaded);
    }

    @Test
    public void aLoadCancelledByAPauseRunsAgainOnResume() throws Exception {
        ContentFragment fragment = (ContentFragment) start("003366", "FFFFFF").getSupportFragmentManager()
                .findFragmentByTag("content");
        fragment.loaded = null;
        // Starts a load and pauses right away, so the pause cancels the running task.
        fragment.startLoadTask();
        fragment.onPause();
        // The task is read from the fragment's private loadTask field by reflection, because the
        // test has no other handle on it.
        AsyncTask<?, ?, ?> cancelled = ReflectionHelpers.getField(fragment, "loadTask");
        // Idles in 10 ms steps until the cancelled task reports FINISHED, so the resume below
        // starts from a finished task.
        while (cancelled.getStatus() != AsyncTask.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        fragment.onResume();
        // At most 100 rounds of 10 ms looper idling plus 10 ms of real sleep, roughly one to two
        // seconds, giving the background thread time to finish.
        for (int i = 0; i < 100 && fragment.loaded == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("content", fragment.loaded);
    }
}
