/*
 * Signs in and signs up through SignInUpService against the replacement server's accounts, then
 * checks what lands in the Android AccountManager. Each test calls a static starter, which only
 * records the intent with the shadow application. runStartedService takes that intent and runs
 * onHandleIntent on the test thread. The handlers use greenrobot's default posting-thread mode, so
 * the single result event is already in the list when the assertions run.
 */
package com.alsadex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.ReplacementServer;

/** Sign in and sign up through SignInUpService against the replacement server's accounts. */
@RunWith(RobolectricTestRunner.class)
public class SignInUpTest {

    /**
     * The event under which AuthAccounts stores and looks up the account.
     */
    private static final long EVENT = 42;
    private static final String SECRET = "e53e230f35ee1f058832fec639bce320e95a6ebf"; // sha1("secret")

    private final Application app = Application.getInstance();
    /**
     * A plain list is enough: events are delivered on the test thread that runs the service.
     */
    private final List<Object> events = new ArrayList<>();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // No test here stops the server early, so it is stopped unconditionally.
        server.stop();
    }

    public void onEvent(AuthSuccessEvent event) {
        events.add(event);
    }

    public void onEvent(AuthErrorEvent event) {
        events.add(event);
    }

    /** Runs the intent the starter sent, as the service's worker thread would. */
    private Object runStartedService() {
        // Takes the intent the starter recorded; if no intent was recorded, it is null.
        Robolectric.buildIntentService(SignInUpService.class).get()
                .onHandleIntent(shadowOf(app).getNextStartedService());
        // Exactly one result event is expected per service run.
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void signingInStoresTheAccount() {
        SignInUpService.startSignIn(app, EVENT, "anna@example.com", SECRET);

        assertEquals(EVENT, ((AuthSuccessEvent) runStartedService()).eventId);
        Account account = AuthAccounts.getAccount(app, EVENT);
        assertEquals("anna@example.com", account.name);
        // The value given as the password is stored unchanged as the account's password.
        assertEquals(SECRET, AccountManager.get(app).getPassword(account));
        // The server's token is stored for the event and has 36 characters.
        assertEquals(36, AuthAccounts.getAuthToken(app, EVENT).length());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // A hash that does not match the account's stored one, so sign-in is refused.
        SignInUpService.startSignIn(app, EVENT, "anna@example.com", "0000000000000000000000000000000000000000");

        assertEquals("Wrong credentials", ((AuthErrorEvent) runStartedService()).message);
        // A refused sign-in stores no account.
        assertNull(AuthAccounts.getAccount(app, EVENT));
    }

    @Test
    public void anUnconfirmedEmailIsRefused() {
        // This account exists on the server but its email is not confirmed, so even the right hash
        // is refused.
        SignInUpService.startSignIn(app, EVENT, "ben@example.com", SECRET);

        assertEquals("Email needs to be confirmed", ((AuthErrorEvent) runStartedService()).message);
        assertNull(AuthAccounts.getAccount(app, EVENT));
    }

    @Test
    public void signingUpMakesTheAccount() {
        // Sign-up also sends a first and last name; the new account is named by its email.
        SignInUpService.startSignUp(app, EVENT, "cara@example.com", SECRET, "Cara", "Lenz");

        assertEquals(EVENT, ((AuthSuccessEvent) runStartedService()).eventId);
        assertEquals("cara@example.com", AuthAccounts.getAccount(app, EVENT).name);
    }
}
