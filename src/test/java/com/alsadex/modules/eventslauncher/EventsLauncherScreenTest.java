/*
 * Opens the events launcher module el42 of event 42 by a key_dispatch_module intent, then adds
 * events by code and opens one. An unknown code leaves the list empty with an error text. A known
 * code adds one row whose item is an ExternalEvent, and clicking that row ends on the main screen
 * of event 43. list and add act on the current activity's views, so each call sees the screen as
 * it is at that moment.
 */
package com.alsadex.modules.eventslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.models.ExternalEvent;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sample event's events launcher (module el42), as its home button's module opens it. */
@RunWith(RobolectricTestRunner.class)
public class EventsLauncherScreenTest extends ScreenTest {

    /**
     * Null while the current activity has no events list, which the first wait relies on.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView_events);
    }

    /**
     * Types the code, then presses the add button, just as a person would.
     */
    private static void add(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.editText_event_code)).setText(code);
        activity.findViewById(R.id.button_add_event).performClick();
    }

    @Test
    public void anEventAddedByItsCodeIsListedAndOpensOnceDownloaded() throws Exception {
        host.start(new Intent(Application.getInstance(), GEMainActivity.class).setAction("key_dispatch_module")
                .putExtra("key_dispatch_module", "events").putExtra("key_dispatch_module_id", "el42").putExtra("key_event_id", 42L));
        // Waits up to a minute until the main activity shows both the list and the add-by-code
        // layout.
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity && list(current) != null
                && current.findViewById(R.id.layout_add_code).isShown(), 60000));
        Activity activity = host.getCurrent();
        // titled by the module's home button
        assertTrue(AndroidHost.texts(activity).contains("More events"));
        assertEquals(0, list(activity).getCount());

        // An unknown code must leave the list at 0 rows.
        add(activity, "NOPE");
        assertTrue(host.runUntil(current -> AndroidHost.texts(current).contains("Wrong code"), 10000));
        assertEquals(0, list(activity).getCount());

        // A valid code adds exactly one row. Its item is read back as an ExternalEvent to check
        // the name.
        add(activity, "DIAB43");
        assertTrue(host.runUntil(current -> list(current).getCount() == 1, 10000));
        ExternalEvent event = (ExternalEvent) list(activity).getItemAtPosition(0);
        assertEquals("Diabetes Day", event.getName());

        // Clicks the first row with 43 as the item id, the id of the event being opened.
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 43);
        // not downloaded yet: downloaded in its row, then opened
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity && ((GEMainActivity) current).getEventId() == 43, 60000));
        assertTrue(AndroidHost.texts(host.getCurrent()).contains("Talks"));
    }
}
