/*
 * Opens the settings through the main activity, dispatching "preferences" for event 42. It waits
 * until GEPreferencesActivity is current and every download of the event has its file. tap() finds
 * a preference's row in the fragment's list, clicks it, and drains the main looper so dialogs and
 * stored values are in place before the next assertion. The test then switches content updates to
 * "Never", turns notifications off, shows the version toast, and opens the licenses dialog. Last,
 * it confirms cache clearing and checks the result code and that the download files are gone.
 */
package com.alsadex.modules.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.models.Download;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.services.DownloaderService;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings, as the main screen's "preferences" module opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends ScreenTest {

    private final Application app = Application.getInstance();
    /**
     * True only when at least one download is recorded and each recorded file exists. An empty
     * table gives false, so the wait cannot end before the records are stored.
     */
    private boolean downloaded() {
        List<Download> downloads = app.getDaoSession(42).getDownloadDao().loadAll();
        for (Download download : downloads) {
            if (!DownloaderService.getFile(app, download.getUrl()).exists()) {
                return false;
            }
        }
        return !downloads.isEmpty();
    }

    /** Taps the setting with this key in the settings list. */
    private static void tap(PreferenceFragment settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The root adapter flattens the preference screen in display order, so index i is also the
        // list position. Rows are matched by identity against findPreference(key).
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == settings.findPreference(key)) {
                // The click needs no view. Every matching position is clicked.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsAreKeptWhereTheAppReadsThemAndClearingTheCacheEndsTheScreen() throws Exception {
        host.start(new Intent(app, GEMainActivity.class).setAction("key_dispatch_module")
                .putExtra("key_dispatch_module", "preferences").putExtra("key_event_id", 42L));
        // Waiting for the downloads means the cache clearing at the end has real files to remove.
        assertTrue(host.runUntil(current -> current instanceof GEPreferencesActivity && downloaded(), 60000));
        Activity activity = host.getCurrent();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_preferences);

        // content updates: "Always" until "Never" is chosen, which turns the update check off
        assertEquals("Always", settings.findPreference("prefs_sync").getSummary());
        assertFalse(app.isUpdateDisabled(42));
        tap(settings, "prefs_sync");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Never", settings.findPreference("prefs_sync").getSummary());
        assertTrue(app.isUpdateDisabled(42));

        tap(settings, "notif_activate");
        // The read defaults to true, so a false here can only come from a stored value.
        assertFalse(app.getPreferences().getBoolean("notif_status", true));

        tap(settings, "version");
        // The assertion message shows the toast's actual text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Device id: "));

        tap(settings, "licenses");
        assertTrue(((LicensesDialogFragment) activity.getFragmentManager().findFragmentByTag("licenses")).getDialog().isShowing());

        tap(settings, "clear_cache");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition ignores the activity it is passed and watches the captured settings
        // activity.
        assertTrue(host.runUntil(current -> activity.isFinishing(), 10000));
        assertEquals(1, shadowOf(activity).getResultCode());
        // Every download still in the table must have lost its file.
        for (Download download : app.getDaoSession(42).getDownloadDao().loadAll()) {
            assertFalse(DownloaderService.getFile(app, download.getUrl()).exists());
        }
    }
}
