/*
 * Drives the sign-in screen under Robolectric against a replacement server that runs on port 8765
 * during each test. Each test starts GEAuthentActivity for event 42 and works on the dialog its
 * fragment shows under the tag "dialog_authent". It then hands the service intent the screen
 * queued to an IntentService controller on the test thread and drains the main looper, so the
 * screen's finish and result can be checked at once. Submit stays disabled until the fields of the
 * current mode are filled. A successful sign-in finishes the activity with RESULT_OK, and
 * AuthAccounts then returns an account named after the email for the event.
 */
package com.alsadex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.services.SignInUpService;
import com.heidelberg.diabeteskongress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The account screen as AuthAccounts opens it, against the replacement server's accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    /**
     * The event id sent as the "key_event_id" extra and used afterwards to look up the stored
     * account.
     */
    private static final long EVENT = 42;

    private final Application app = Application.getInstance();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so the port is free again for the next
        // test's start.
        server = ReplacementServer.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static GEAuthentActivity start() {
        Intent intent = new Intent(Application.getInstance(), GEAuthentActivity.class).putExtra("key_event_id", EVENT);
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs the work queued meanwhile, so the dialog fragment is attached before
        // dialog() looks it up.
        GEAuthentActivity activity = Robolectric.buildActivity(GEAuthentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog dialog(GEAuthentActivity activity) {
        // Throws NullPointerException when no fragment with that tag is attached.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_authent")).getDialog();
    }

    /** Runs the sign-in or sign-up the screen started, as the service's worker thread would. */
    private void runSignIn() {
        // Robolectric records started services instead of running them, so the intent the click
        // queued is handed to an IntentService controller, whose handleIntent runs the work on
        // this thread.
        Robolectric.buildIntentService(SignInUpService.class, shadowOf(app).getNextStartedService()).handleIntent();
        // Runs the main-thread work queued during the service call, so the activity reacts before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signingInWithEmailAndPasswordEndsTheScreenWithItsAccount() {
        GEAuthentActivity activity = start();
        Dialog dialog = dialog(activity);
        // The same textview_sign_up view is the submit button in both modes.
        TextView submit = (TextView) dialog.findViewById(R.id.textview_sign_up);

        ((EditText) dialog.findViewById(R.id.edittext_email)).setText("anna@example.com");
        // With only the email filled, submit stays disabled; it is enabled only once the password
        // is filled too.
        assertFalse(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.edittext_password)).setText("secret");
        assertTrue(submit.isEnabled());
        submit.performClick();
        runSignIn();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("anna@example.com", AuthAccounts.getAccount(app, EVENT).name);
    }

    @Test
    public void signingUpNeedsTheNamesAndEndsTheScreenWithTheNewAccount() {
        GEAuthentActivity activity = start();
        // Switches the dialog to sign-up mode; the dialog is fetched again after idling, so the
        // test uses the one shown after the switch.
        dialog(activity).findViewById(R.id.textview_already_have_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = dialog(activity);
        TextView submit = (TextView) dialog.findViewById(R.id.textview_sign_up);

        ((EditText) dialog.findViewById(R.id.edittext_email)).setText("carl@example.com");
        ((EditText) dialog.findViewById(R.id.edittext_password)).setText("secret");
        ((EditText) dialog.findViewById(R.id.edittext_firstname)).setText("Carl");
        // Email, password and first name are not enough in sign-up mode; filling the last name
        // enables submit.
        assertFalse(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.edittext_lastname)).setText("Berg");
        assertTrue(submit.isEnabled());
        submit.performClick();
        runSignIn();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("carl@example.com", AuthAccounts.getAccount(app, EVENT).name);
    }

    @Test
    public void anAccountKeptOnTheDeviceIsPickedWithItsPassword() {
        AccountManager.get(app).addAccountExplicitly(new Account("anna@example.com", "com.heidelberg.diabeteskongress.auth"),
                "e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4", null);
        // The account already in AccountManager appears as the only row of accounts_container;
        // tapping it signs in with its stored password, without typing.
        GEAuthentActivity activity = start();
        ViewGroup accounts = (ViewGroup) dialog(activity).findViewById(R.id.accounts_container);

        assertEquals(1, accounts.getChildCount());
        accounts.getChildAt(0).performClick();
        runSignIn();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
