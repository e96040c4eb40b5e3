/*
 * Sends two account requests for event 43 through AccountRequester to the replacement server,
 * which runs on port 8765 for the length of each test, and checks that the well-formed e-mail is
 * accepted while the one without '@' is refused with the message "Invalid e-mail address".
 */
package com.alsadex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsadex.entities.StatusResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRequesterTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAccountRequestIsAnsweredWithItsStatus() throws Exception {
        StatusResponse accepted = AccountRequester.getInstance().fetchRemote(43, "Anna", "Berg", "anna@example.org", null);
        // Differs from the call above only in the e-mail, so the refusal can come from the address
        // alone.
        StatusResponse refused = AccountRequester.getInstance().fetchRemote(43, "Anna", "Berg", "anna.example.org", null);

        assertTrue(accepted.isSuccess());
        assertFalse(refused.isSuccess());
        assertEquals("Invalid e-mail address", refused.getError());
    }
}
