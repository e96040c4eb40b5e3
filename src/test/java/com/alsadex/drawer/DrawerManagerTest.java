/*
 * Checks that DrawerManager.attach places a MenuDrawer between the activity's content root and its
 * screen view, and that a second attach on the same activity reuses that drawer instead of nesting
 * another. The DrawerContent stub records each drawer it is handed in a two-slot array, then sets
 * a menu view, closes the menu and enables swipe, so the lock mode shows whether a menu view was
 * present.
 */
package com.alsadex.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsadex.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu an activity's main screen fills. */
@RunWith(RobolectricTestRunner.class)
public class DrawerManagerTest {

    @Test
    public void theMenuWrapsTheContentOnceAndHoldsTheScreensView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView screen = new TextView(activity);
        activity.setContentView(screen);
        final TextView menu = new TextView(activity);
        final MenuDrawer[] drawers = new MenuDrawer[2];
        DrawerContent content = new DrawerContent() {
            @Override
            public void drawTo(MenuDrawer drawer) {
                // The first call fills slot 0 and every later call slot 1, so equal slots mean
                // both attaches got the same drawer.
                drawers[drawers[0] == null ? 0 : 1] = drawer;
                drawer.setMenuView(menu);
                drawer.closeMenu();
                drawer.enableSwipe();
            }
        };

        Application.getInstance().getDrawerManager().attach(activity, content);
        Application.getInstance().getDrawerManager().attach(activity, content);

        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Still a single child after two attaches: the drawer was not wrapped a second time.
        assertEquals(1, root.getChildCount());
        assertSame(drawers[0], root.getChildAt(0));
        assertSame(drawers[0], drawers[1]);
        // The screen sits one level inside the drawer, as its parent's parent.
        assertTrue(screen.getParent().getParent() == drawers[0]);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers[0].getDrawerLockMode(Gravity.START));

        // With no menu view, enableSwipe leaves the start drawer locked closed instead of
        // unlocked.
        drawers[0].setMenuView(null);
        drawers[0].enableSwipe();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers[0].getDrawerLockMode(Gravity.START));
    }
}
