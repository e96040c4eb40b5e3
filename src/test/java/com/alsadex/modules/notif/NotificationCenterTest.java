/*
 * Opens the notification center the way a notification link does: the main activity starts with
 * the dispatch action, module "notifications" and event 42. The test waits for two listed
 * notifications, forces a refresh from the toolbar, and checks that the refresh item disappears
 * and then returns. It then opens the first row and checks the module screen and the statuses
 * stored in the event's notification table. list, menu and open are view lookups the test repeats
 * against whichever activity is current.
 */
package com.alsadex.modules.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.dao.PushNotificationDao;
import com.alsadex.models.PushNotification;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification center, opened as a notification's link to its module opens it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest extends ScreenTest {

    /**
     * Returns null while the current screen has no such list. The wait condition checks that
     * before counting rows.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView_list);
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * getChildAt counts only the children on screen, so a position matches a list index only while
     * the list is at its top.
     */
    private static void open(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void theServersNotificationsAreListedAndOpeningOneMarksItReadAndOpensItsModule() throws Exception {
        // The event's notification table, read at the end to check the statuses the screen stored.
        PushNotificationDao notifications = Application.getInstance().getDaoSession(42).getPushNotificationDao();
        host.start(new Intent(Application.getInstance(), GEMainActivity.class).setAction("key_dispatch_module")
                .putExtra("key_dispatch_module", "notifications").putExtra("key_event_id", 42L));
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity && list(current) != null
                && list(current).getCount() == 2, 60000));
        GEMainActivity activity = (GEMainActivity) host.getCurrent();

        // a forced refresh: its action is hidden until the service reports the end
        assertTrue(menu(activity).performIdentifierAction(R.id.menu_refresh, 0));
        // Runs the queued main-thread work, so the menu is rebuilt before the refresh item is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu(activity).findItem(R.id.menu_refresh));
        assertTrue(host.runUntil(current -> menu(current).findItem(R.id.menu_refresh) != null, 30000));

        // The first row, the one opened next, is the "Room change" notification.
        assertEquals("Room change", ((PushNotification) list(activity).getItemAtPosition(0)).getTitle());
        open(list(activity), 0);
        assertTrue(host.runUntil(current -> ((GEMainActivity) current).getSupportFragmentManager().findFragmentByTag("lns") != null
                && AndroidHost.texts(current).contains("Program"), 30000));
        // The opened notification, id 2, now holds status 2, while id 1 keeps status 0. Opening
        // one notification leaves the others alone.
        assertEquals(Integer.valueOf(2), notifications.load(2L).getStatus());
        assertEquals(Integer.valueOf(0), notifications.load(1L).getStatus());
    }
}
