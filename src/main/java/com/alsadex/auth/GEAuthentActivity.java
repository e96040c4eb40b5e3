/*
 * Hosts the login dialog for the add-account flow. It passes the event id and the two hints from
 * its intent to GEAuthentDialog, which sets this activity's result and finishes it.
 */
package com.alsadex.auth;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.alsadex.common.FragmentAccountAuthenticatorActivity;
import timber.log.Timber;

public class GEAuthentActivity extends FragmentAccountAuthenticatorActivity {

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(new FrameLayout(this));

        long eventId = getIntent().getLongExtra("key_event_id", 0);
        if (eventId == 0) {
            Timber.e("EventID must be passed");
            finish();
        }
        // Skipped after recreation, when the fragment manager has already restored the dialog
        // under this tag.
        if (getSupportFragmentManager().findFragmentByTag("dialog_authent")==null) {
            GEAuthentDialog.newInstance(true, eventId, getIntent().getStringExtra("arg_login_hint"), getIntent().getStringExtra("arg_password_hint")).show(getSupportFragmentManager(), "dialog_authent");
        }

    }

}
