/*
 * Checks under Robolectric that BadgeStyle takes its colours from the current event's stored
 * Design, falls back to the packaged colour resources for an event with none, and that ids held in
 * library R classes name their resources. BadgeStyle is reset after each change of event or
 * design, before its colours are read again.
 */
package com.alsadex.theme;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;

import com.alsadex.Application;
import com.alsadex.models.Design;
import com.alsadex.theme.style.BadgeStyle;
import com.heidelberg.diabeteskongress.R;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleTest {

    @Test
    public void theBadgeStyleFollowsTheEventDesignAndFallsBackToThePackagedColoursWithoutOne() {
        Application app = Application.getInstance();
        app.setCurrentEventId(43);
        BadgeStyle.resetInstance();
        // Event 43 has no design stored here, so both colours must equal the packaged resources.
        assertEquals(ContextCompat.getColor(app, R.color.actionbar_background), BadgeStyle.getInstance().getPrimaryColor());
        assertEquals(ContextCompat.getColor(app, R.color.ge_list_selected_color), BadgeStyle.getInstance().getSelectedColor());

        app.setCurrentEventId(42);
        // Only the "003366" and "CCCCCC" values are checked below, as the primary and selected
        // colours.
        app.getDaoSession(42).getDesignDao().insert(new Design(null, 0L, 1, "003366", "FFFFFF", "F5F5F5", "FFFFFF",
                "CCCCCC", "333333", null, null, null, null));
        BadgeStyle.resetInstance();
        // The stored six-digit hex reads as fully opaque, so the expected value gains the FF alpha
        // byte: "003366" becomes 0xFF003366.
        assertEquals(0xFF003366, BadgeStyle.getInstance().getPrimaryColor());
        assertEquals(0xFFCCCCCC, BadgeStyle.getInstance().getSelectedColor());
    }

    /** The libraries' R classes hold their ids as numbers; res/values/public.xml keeps them. */
    @Test
    public void theIdsTheLibraryRClassesHoldNameTheirResources() {
        Application app = Application.getInstance();
        assertEquals("ffiv_default_color_pressed",
                app.getResources().getResourceEntryName(fr.castorflex.android.ForegroundFeedbackImageView.R.color.ffiv_default_color_pressed));
        // A styleable entry is an index into the attribute id array, so the id is looked up first
        // and then named.
        assertEquals("itemMargin", app.getResources().getResourceEntryName(
                com.selretro.library.R.styleable.StaggeredGridView[com.selretro.library.R.styleable.StaggeredGridView_itemMargin]));
        assertNotNull(ContextCompat.getDrawable(app, com.sothree.slidinguppanel.library.R.drawable.below_shadow));
        new fr.castorflex.android.ForegroundFeedbackImageView.ForegroundFeedbackImageView(app); // reads its colours by id
    }
}
