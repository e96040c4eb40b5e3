package com.alsadex.modules.lns;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.models.Visit;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.services.SignInUpService;
import com.alsadex.start.AndroidHost;
import com.alsadex.utils.ApiKeyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.ReplacementServer;

/**
 * The sample event's entity lists as a person goes through them from the home screen: a module's
 * categories, a category's entities, an entity's details and their actions, and where these show
 * in "my visit".
 */
@RunWith(RobolectricTestRunner.class)
public class EntityScreensTest {

    private static final long EVENT = 42;

    private final AndroidHost host = new AndroidHost();
    private ReplacementServer server;

    @Before
    public void openTheSampleEvent() throws Exception {
        server = ReplacementServer.start(8765);
        host.launch();
        assertTrue(host.runUntil(showing("Exhibitors"), 60000));
        // No content parser writes the Visit table: the event's visit (the modules it keeps) is put in.
        Application.getInstance().getDaoSession(EVENT).getVisitDao().insert(new Visit("v42", "My congress", "exh,prog", true));
        // Signed in earlier on the account screen
        SignInUpService.startSignIn(Application.getInstance(), EVENT, "anna@example.com", ApiKeyProvider.sha1("secret"));
        assertTrue(host.runUntil(current -> AuthAccounts.getAccount(current, EVENT) != null, 20000));
    }

    @After
    public void closeTheApp() {
        host.close();
        server.stop();
    }

    private GEMainActivity main() {
        return (GEMainActivity) host.getCurrent();
    }

    /** Runs the app until the texts show. */
    private void await(String... shown) throws InterruptedException {
        boolean done = host.runUntil(showing(shown), 10000);
        assertTrue("on screen: " + texts(host.getCurrent()), done);
    }

    @Test
    public void anExhibitorFoundByCategoryIsSavedAndMyVisitListsIt() throws Exception {
        host.tap("Exhibitors");
        await("All exhibitors", "4", "Medical devices", "3", "Pharma", "2");

        host.tap("Medical devices");
        await("Acme Medical", "Cardio Systems", "Delta Diagnostics");
        assertFalse(texts(main()).contains("Beta Pharma"));

        host.tap("Acme Medical");
        await("Acme Medical", "Contact", "Booth", "A1", "Website", "https://acme.example.org", "E-mail", "info@acme.example.org",
                "Favourite");

        host.tap("Favourite");
        await("Saved");

        main().dispatchModule("myvisit", null, null, true);
        await("My congress", "Exhibitors\nMy favourites", "Program\nMy favourites");
        List<String> visit = texts(main());
        assertEquals("1", visit.get(visit.indexOf("Exhibitors\nMy favourites") + 1));
        assertEquals("0", visit.get(visit.indexOf("Program\nMy favourites") + 1));

        // the module's favourites: the one saved opens at once, where it is unsaved again
        host.tap("Exhibitors\nMy favourites");
        await("Acme Medical", "Booth", "A1", "Saved");
        host.tap("Saved");
        await("Favourite");
    }

    @Test
    public void theProgramListsItsSessionsByDayAndANoteOnASessionShowsInItsNotes() throws Exception {
        host.tap("Program");
        await("Tuesday, June 17, 2025", "Opening keynote", "Cardiology workshop", "Wednesday, June 18, 2025", "Diabetes update",
                "Thursday, June 19, 2025", "Closing session");

        host.tap("Opening keynote");
        await("Session", "Room", "Hall A", "Speaker", "Dr. Anna Berg");

        // "Anna Berg" selected, Note chosen in the selection's toolbar, the note written in its dialog
        TextView speaker = (TextView) host.shown("Dr. Anna Berg");
        Selection.setSelection((Spannable) speaker.getText(), 4, 13);
        ActionMode selection = speaker.startActionMode(speaker.getCustomSelectionActionModeCallback());
        for (int i = 0; i < selection.getMenu().size(); i++) {
            if ("Note".contentEquals(selection.getMenu().getItem(i).getTitle())) {
                speaker.getCustomSelectionActionModeCallback().onActionItemClicked(selection, selection.getMenu().getItem(i));
            }
        }
        host.runUntil(current -> ShadowDialog.getLatestDialog() != null, 2000);
        host.type(null, "Ask about the trial");
        assertTrue(host.tap("OK"));

        assertTrue(host.menu("Notes"));
        await("Opening keynote", "\u201CAnna Berg\u201D", "Ask about the trial");

        main().dispatchModule("myvisit", null, null, true);
        await("Notes\nMy notes and highlights");
        host.tap("Notes\nMy notes and highlights");
        await("Program", "Opening keynote");
    }
}
