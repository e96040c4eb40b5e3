/*
 * Settings screen built from the preferences XML. The sync entry's summary shows the label of the
 * chosen option. The version entry shows the app version, and tapping it toasts the device id and
 * two version numbers for the current event. The notification checkbox stores notif_status and
 * refreshes push registration. Clear cache asks for confirmation, then clears the current event's
 * content on a background thread between SyncEvent STARTED and ENDED posts, and finally closes the
 * activity with result 1.
 */
package com.alsadex.modules.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.common.events.sync.SyncEvent;
import com.alsadex.common.events.sync.SyncStatus;
import de.greenrobot.event.EventBus;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.PushRegistrar;
import com.heidelberg.diabeteskongress.R;

public class GEPreferencesFragment extends PreferenceFragment {

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        final SharedPreferences preferences = Application.getInstance().getPreferences();

        final Preference version = findPreference("version");
        final CheckBoxPreference boxPreference = (CheckBoxPreference) findPreference("notif_activate");
        final Preference clear = findPreference("clear_cache");
        final Preference licenses = findPreference("licenses");

        final ListPreference syncPref = (ListPreference) findPreference("prefs_sync");
        // init the value
        syncPref.setSummary(syncPref.getEntries()[Integer.valueOf(syncPref.getValue())]);
        // init version
        version.setSummary(DeviceUtils.getAppVersion());

        // licenses
        if (licenses != null) {
            licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new LicensesDialogFragment().show(getFragmentManager());
                    // Returning false leaves the default click handling in place after the dialog
                    // is shown.
                    return false;
                }
            });
        }

        syncPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newVal = String.valueOf(newValue);
                // The summary is updated from the incoming value, because the preference still
                // holds the old value while this listener runs.
                preference.setSummary(syncPref.getEntries()[Integer.valueOf(newVal)]);
                return true;
            }
        });

        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(
                        getActivity(),
                        String.format("Device id: %s\nVersion v3: %d\nVersion v4: %d", DeviceUtils.getDeviceId(),
                                Application.getInstance().getInitVersion(Application.getInstance().getCurrentEventId()),
                                Application.getInstance().getVersion(Application.getInstance().getCurrentEventId())), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        boxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // When push is unavailable, the checkbox still toggles (true is returned), but
                // notif_status is not written and registration is not updated.
                if (DeviceUtils.isPushAvailable(getActivity())) {
                    // apply updates the in-memory preferences at once, so updateRegistration sees
                    // the new value even though the disk write finishes later.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("notif_status", (Boolean) newValue);
                    edit.apply();
                    PushRegistrar.updateRegistration(getActivity(), Application.getInstance().getCurrentEventId());
                }
                return true;
            }
        });

        clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(R.string.settings_clear_cache_confirm);
                // The negative listener does nothing, so Cancel just closes the dialog.
                builder.setNegativeButton(Application.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(Application.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is kept in a field so the worker thread can dismiss
                        // it. It is not cancelable, so the user has to wait until clearing ends.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(Application.getInstance().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Clearing runs on a new thread so the UI thread stays free while the
                        // progress dialog is shown.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // STARTED and ENDED bracket the clear, so subscribers see the same
                                // signals as a normal sync.
                                EventBus.getDefault().post(new SyncEvent(Application.getInstance().getCurrentEventId(), SyncStatus.STARTED));
                                ContentSyncManager.getInstance().clearCache(Application.getInstance().getCurrentEventId());
                                EventBus.getDefault().post(new SyncEvent(Application.getInstance().getCurrentEventId(), SyncStatus.ENDED));
                                // dismiss() may be called from this thread; it runs on the dialog's.
                                progressDialog.dismiss();
                                // Result code 1 tells the calling activity that the cache was
                                // cleared before this screen closed.
                                getActivity().setResult(1);
                                getActivity().finish();
                            }
                        }).start();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });
    }
}
