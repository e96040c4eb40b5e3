/*
 * Drives EncounterStore, a singleton, through saving a SocialPerson, connecting and resetting. A
 * saved card plus setLoginRequired(false) leaves the store connected with connection type card,
 * and resetSession clears both the connection and the saved person. A profile counts as incomplete
 * when neither phone nor mail holds text: a null phone with a mail address is complete, while an
 * empty phone with a null mail is not.
 */
package com.alsadex.lns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsadex.Application;
import com.alsadex.common.social.SocialPerson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The networking profile the card form saves: connected with it, asked again after a guest visit. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingProfileTest {

    private final EncounterStore store = EncounterStore.getInstance();

    @Before
    public void setUp() {
        // The store is read with event 42 set as the current event.
        Application.getInstance().setCurrentEventId(42);
    }

    /**
     * Fixed names and mail opt-in; only the phone and mail vary between tests.
     */
    private static SocialPerson person(String phone, String mail) {
        SocialPerson person = new SocialPerson();
        person.setFirstname("Anna");
        person.setLastname("Meyer");
        person.setPhone(phone);
        person.setMail(mail);
        person.setMailOptIn(true);
        return person;
    }

    @Test
    public void theSavedCardConnectsUntilAGuestStartsAgain() {
        assertFalse(store.isConnected());
        assertNull(store.getNetworkingSession());

        store.saveSocialPerson(person(null, "anna@example.com"));
        // Cleared after saving; from then on the store reports itself connected.
        store.setLoginRequired(false);

        assertTrue(store.isConnected());
        assertFalse(store.isProfileIncomplete());
        assertEquals("Anna", store.getSavedPerson().getFirstname());
        assertTrue(store.getSavedPerson().isMailOptIn());
        assertEquals("card", store.getNetworkingSession().getConnection());

        // Afterwards the store is disconnected and holds no saved person.
        store.resetSession();

        assertFalse(store.isConnected());
        assertFalse(store.hasSavedPerson());
    }

    @Test
    public void aCardWithNeitherPhoneNorMailIsIncomplete() {
        // An empty phone and a null mail count as missing alike.
        store.saveSocialPerson(person("", null));

        assertTrue(store.isProfileIncomplete());
    }
}
