package com.alsadex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.alsadex.Application;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.Design;
import com.heidelberg.diabeteskongress.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {

    private static final long EVENT = 42;

    /** The smallest screen on the design base: an empty content view. */
    public static class DesignedActivity extends GEDesignActivity {
        @Override
        protected void initContent(Bundle savedInstanceState) {
            setContentView(new android.widget.FrameLayout(this));
        }

        @Override
        protected int getThemeId() {
            return R.style.GoomeoTheme;
        }
    }

    private static void storeDesign(long eventId, String background, String text) {
        DaoSession session = Application.getInstance().getDaoSession(eventId);
        session.getDesignDao().insert(new Design(null, 0L, 1, background, text, "F5F5F5", "FFFFFF", "CCCCCC",
                "333333", null, null, null, null));
    }

    /**
     * Under Robolectric, a Resources made from an AssetManager (as DesignResources is) loads
     * drawable classes named in XML through the JVM's class loader rather than the sandbox's; the
     * window's progress bar (FEATURE_INDETERMINATE_PROGRESS) has one. Inflating it once through the
     * application caches its constructor for every Resources.
     */
    public static void cacheProgressDrawable() {
        new android.widget.ProgressBar(Application.getInstance());
    }

    @Test
    public void aScreenOfTheSampleEventGetsItsDesignAndThePackagedResourcesForTheRest() {
        cacheProgressDrawable();
        storeDesign(EVENT, "003366", "FFFFFF");
        android.content.Intent intent = new android.content.Intent().putExtra("key_event_id", EVENT);

        ActivityController<DesignedActivity> screen = Robolectric.buildActivity(DesignedActivity.class, intent).setup();
        DesignedActivity activity = screen.get();

        assertEquals(0xFF003366, activity.getResources().getColor(R.color.ge_actionbar_background_color_reference));
        assertEquals(0xFF003366, ContextCompat.getColor(activity, R.color.ge_actionbar_background_color));
        assertEquals(0xFF003366, ((ColorDrawable) ContextCompat.getDrawable(activity,
                R.drawable.ge_actionbar_background_reference)).getColor());
        // a colour asked for as a drawable
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ContextCompat.getDrawable(activity,
                R.color.ge_actionbar_text_color)).getColor());
        // the design sets no font: the font strings read as unset, not as the packaged empty text
        assertNull(activity.getString(R.string.ge_font_default));
        // not design ids
        assertEquals(0xFFF3F3F3, activity.getResources().getColor(R.color.holo_light));
        assertEquals("Event guide", activity.getString(R.string.application_name));

        // the design context is let go with its screen
        Object designContext = ReflectionHelpers.getField(activity, "designContext");
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(designContext));
    }

    @Test
    public void unreadableHeaderColoursFallBackToWhiteOnBlack() {
        storeDesign(EVENT, "not a colour", null);
        DesignContext context = new DesignContext(Application.getInstance());
        context.setEventId(EVENT);

        assertEquals(Color.BLACK, context.getResources().getColor(R.color.ge_actionbar_background_color));
        assertEquals(Color.WHITE, context.getResources().getColor(R.color.ge_actionbar_text_color));
    }

    @Test
    public void aDesignChangeReloadsTheContextOfItsEventOnly() {
        DesignContext context = new DesignContext(Application.getInstance());
        context.setEventId(EVENT);
        assertEquals(0, context.getResources().getColor(R.color.ge_actionbar_background_color));

        storeDesign(EVENT, "003366", "FFFFFF");
        EventBus.getDefault().post(new DesignEvent(43, true, null, false));
        assertEquals(0, context.getResources().getColor(R.color.ge_actionbar_background_color));

        EventBus.getDefault().post(new DesignEvent(EVENT, true, null, false));
        assertEquals(0xFF003366, context.getResources().getColor(R.color.ge_actionbar_background_color));
    }
}
