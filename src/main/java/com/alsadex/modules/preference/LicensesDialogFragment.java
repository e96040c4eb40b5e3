/*
 * Shows the app's licence text in an alert dialog whose single OK button only closes it.
 */
package com.alsadex.modules.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.heidelberg.diabeteskongress.R;

/**
 * The licences of the libraries the app is built with.
 */
public class LicensesDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_licenses)
                .setMessage(R.string.licenses_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public void show(FragmentManager manager) {
        // The fixed tag "licenses" lets the manager find this dialog again by that tag.
        show(manager, "licenses");
    }
}
