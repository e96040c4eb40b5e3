/*
 * Goes through the sample event's entity screens as a signed-in person: categories, entity details
 * and their actions, notes, searches, links and the "my visit" screens. Before each test the app
 * is launched to home and an account for event 42 is signed in, which the report and upload checks
 * depend on. Actions handed to other apps are caught as intents through handed and camera. inOrder
 * and page inspect the screen's texts and web views. The replacement server's upload calls confirm
 * what reached the server.
 */
package com.alsadex.modules.lns;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.ContactsContract;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.services.SignInUpService;
import com.alsadex.start.AndroidHost;
import com.alsadex.start.ScreenTest;
import com.alsadex.utils.ApiKeyProvider;
import com.heidelberg.diabeteskongress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import server.UploadCalls;

/**
 * The sample event's entity lists as a person goes through them from the home screen: a module's
 * categories, a category's entities, an entity's details and their actions, a photo note, and where
 * these show in "my visit": its floor plans and its report.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityScreensTest extends ScreenTest {

    /**
     * Every DAO lookup and the sign-in use this event id.
     */
    private static final long EVENT = 42;

    @Before
    public void openTheSampleEvent() throws Exception {
        host.launch();
        assertTrue(host.runUntil(showing("Exhibitors"), 60000));
        // Signed in earlier on the account screen
        SignInUpService.startSignIn(Application.getInstance(), EVENT, "anna@example.com", ApiKeyProvider.sha1("secret"));
        // Waits up to 20 s until an account exists for event 42.
        assertTrue(host.runUntil(current -> AuthAccounts.getAccount(current, EVENT) != null, 20000));
    }

    /**
     * Casts the current activity, so the result reflects whatever screen is on top at the time of
     * the call.
     */
    private GEMainActivity main() {
        return (GEMainActivity) host.getCurrent();
    }

    /** Runs the app until the texts show. */
    @Test
    public void anExhibitorFoundByCategoryIsSavedAndMyVisitListsIt() throws Exception {
        host.tap("Exhibitors");
        // Each category name is followed by its entity count.
        await("All exhibitors", "4", "Medical devices", "3", "Pharma", "2");

        host.tap("Medical devices");
        await("Acme Medical", "Cardio Systems", "Delta Diagnostics");
        // The category list holds only the entities of that category.
        assertFalse(texts(main()).contains("Beta Pharma"));

        host.tap("Acme Medical");
        await("Acme Medical", "Contact", "Booth", "A1", "Website", "https://acme.example.org", "E-mail", "info@acme.example.org",
                "Favourite");

        // Saving the entity turns its "Favourite" action into "Saved".
        host.tap("Favourite");
        await("Saved");

        main().dispatchModule("myvisit", null, null, true);
        await("My congress", "Exhibitors\nMy favourites", "Program\nMy favourites");
        List<String> visit = texts(main());
        // The count is the text right after its label. Here the exhibitors show 1 and the program
        // shows 0.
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
        // handed asserts that the menu item was found and returns the intent the calendar app
        // receives.
        Intent calendar = handed(host.menu("Calendar"));
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is the session's start in epoch milliseconds, as CalendarContract
        // expects.
        assertEquals(1750143600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // "Anna Berg" selected, Note chosen in the selection's toolbar, the note written in its dialog
        TextView speaker = (TextView) host.shown("Dr. Anna Berg");
        // Selects characters 4 to 13 of the speaker text, the nine characters after "Dr. ".
        Selection.setSelection((Spannable) speaker.getText(), 4, 13);
        // The action mode is started with the view's own selection callback, and the "Note" item
        // is found by its title.
        ActionMode selection = speaker.startActionMode(speaker.getCustomSelectionActionModeCallback());
        for (int i = 0; i < selection.getMenu().size(); i++) {
            if ("Note".contentEquals(selection.getMenu().getItem(i).getTitle())) {
                // The click goes straight to the callback with that mode and item, as the
                // selection toolbar would do.
                speaker.getCustomSelectionActionModeCallback().onActionItemClicked(selection, selection.getMenu().getItem(i));
            }
        }
        // Waits for the note dialog; the typing and the OK tap below fail if it never appears.
        host.runUntil(current -> ShadowDialog.getLatestDialog() != null, 2000);
        host.type(null, "Ask about the trial");
        assertTrue(host.tap("OK"));

        assertTrue(host.menu("Notes"));
        // The selected words show in typographic quotes together with the note written for them.
        await("Opening keynote", "\u201CAnna Berg\u201D", "Ask about the trial");

        main().dispatchModule("myvisit", null, null, true);
        await("Notes\nMy notes and highlights");
        host.tap("Notes\nMy notes and highlights");
        await("Program", "Opening keynote");
        host.tap("Opening keynote");
        await("\u201CAnna Berg\u201D", "Ask about the trial");
    }

    @Test
    public void theExhibitorsAreSearchedByBoothAndALinkedSearchOfTheProgramIsSortedByTitle() throws Exception {
        host.tap("Exhibitors");
        await("All exhibitors");
        host.tap("All exhibitors");
        await("Acme Medical", "Beta Pharma", "Cardio Systems");
        assertTrue(host.menu("Search"));
        // Filtering by "B1" keeps the exhibitor at that booth and drops the other.
        host.type(null, "B1");
        assertTrue(host.runUntil(current -> texts(current).contains("Cardio Systems") && !texts(current).contains("Acme Medical"), 10000));
        // The longer query "B1 (" also drops the remaining match.
        host.type(null, "B1 (");
        assertTrue(host.runUntil(current -> !texts(current).contains("Cardio Systems"), 10000));

        // a link of the app's form searching the program: the sessions in a hall, by time, then by title
        main().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("guide://event/42/lns/prog?search=Hall")).setClass(main(), GEMainActivity.class));
        // A program search for "Hall" from a link, expected in time order, without the session
        // that does not match.
        assertTrue(host.runUntil(inOrder("Opening keynote", "Diabetes update", "Closing session"), 10000));
        assertFalse(texts(main()).contains("Cardiology workshop"));
        // The menu's Title item re-sorts the same results alphabetically.
        assertTrue(host.menu("Title"));
        assertTrue(host.runUntil(inOrder("Closing session", "Diabetes update", "Opening keynote"), 10000));
    }

    @Test
    public void aLinkToAnotherEventsEntityShowsItInThatEvent() throws Exception {
        main().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("guide://event/43/lns/talks43/talk1")).setClass(main(), GEMainActivity.class));
        // Up to a minute for event 43 to open on its entity details fragment, tagged lns_det.
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity && ((GEMainActivity) current).getEventId() == 43
                && ((GEMainActivity) current).getSupportFragmentManager().findFragmentByTag("lns_det") != null
                && texts(current).contains("Living with diabetes"), 60000));
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough for all the fields
    public void eachActionOnAnExhibitorHandsItsJobToAnotherAppOrScreen() throws Exception {
        host.tap("Exhibitors");
        await("Medical devices");
        host.tap("Medical devices");
        await("Acme Medical");
        host.tap("Acme Medical");
        await("Address", "Friedrichstr. 1, Berlin", "Add contact", "On the map");

        // the fields: mail, phone and address go to other apps, the website opens in a web page
        Intent mail = handed(host.tap("info@acme.example.org"));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@acme.example.org", mail.getData().getSchemeSpecificPart());
        Intent dial = handed(host.tap("+49 30 1234567"));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+49 30 1234567", dial.getData().getSchemeSpecificPart());
        Intent place = handed(host.tap("Friedrichstr. 1, Berlin"));
        // A geo URI with the address percent-encoded as its query.
        assertEquals("geo:0,0?q=" + Uri.encode("Friedrichstr. 1, Berlin"), place.getData().toString());
        host.tap("https://acme.example.org");
        // The website opens in a web view inside a dialog, which page finds by searching the
        // dialog's decor view.
        assertEquals("https://acme.example.org", page(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        host.back();

        // the actions: the menu's website, share, directions and table of contents, the header's contact and map
        assertTrue(host.menu("Website"));
        assertEquals("https://acme.example.org", page(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        host.back();
        Intent share = handed(host.menu("Share"));
        // Share is a chooser intent; the text shared is in the intent it wraps under EXTRA_INTENT.
        assertEquals("Meet us: https://acme.example.org", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Intent contact = handed(host.tap("Add contact"));
        assertEquals("Acme Medical", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("info@acme.example.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("+49 30 1234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Friedrichstr. 1, Berlin", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        // Directions hand over the same geo URI as tapping the address.
        assertEquals(place.getData(), handed(host.menu("Directions")).getData());
        // the table of contents brings the About section (the last) up, as far as the list goes
        ListView fields = (ListView) main().findViewById(R.id.listview_lns_details);
        // Before the jump, the last section reaches below the list's visible height.
        View about = fields.getChildAt(fields.getChildCount() - 1);
        assertTrue(about.getBottom() > fields.getHeight());
        assertTrue(host.menu("About"));
        // After "About", the list is scrolled as far as it goes, so the section's bottom meets the
        // list's bottom.
        assertEquals(fields.getHeight(), about.getBottom());
        // the floor plan its booth is on
        host.tap("On the map");
        // The booth's floor plan opens with its 3D option.
        await("Hall A", "3D");
    }

    @Test
    public void anExhibitorWithoutWebsiteAddressOrPlaceHasNoActionsForThem() throws Exception {
        host.tap("Exhibitors");
        await("Pharma");
        host.tap("Pharma");
        await("Beta Pharma", "Delta Diagnostics");
        host.tap("Delta Diagnostics");
        await("E-mail", "contact@delta.example.org", "Add contact");
        // Without a place there is no map link. menu returns false for each item the screen does
        // not offer.
        assertFalse(texts(main()).contains("On the map"));
        assertFalse(host.menu("Directions"));
        assertFalse(host.menu("Website"));
        assertFalse(host.menu("Share"));
        assertFalse(host.menu("Call"));
    }

    @Test
    public void myVisitShowsMyFloorPlansAndSendsMyVisitReport() throws Exception {
        host.tap("My visit");
        await("My congress", "My map\nMy favourites on the map");
        host.tap("My map\nMy favourites on the map");
        await("Hall A", "Hall B");
        host.tap("Hall B");
        await("Hall B", "3D");

        // the report on every module of the visit, to the account's address
        main().dispatchModule("myvisit", null, null, true);
        await("My congress");
        assertTrue(host.menu("Send my visit report"));
        await("Exhibitors", "Program", "anna@example.com", "Send");
        host.tap("Send");
        // The server records each report as the address followed by the module keys sent.
        assertTrue(host.runUntil(current -> UploadCalls.of(server).getReports().contains("anna@example.com: exh, prog"), 10000));
        // After sending, the app returns to the "my visit" screen.
        await("My congress");
    }

    @Test
    public void aPhotoTakenFromASessionsNotesShowsOnItsCardAndReachesTheServerWithTheVisit() throws Exception {
        // on wifi, where the upload queue sends the visit and the note's file
        ConnectivityManager network = (ConnectivityManager) main().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the upload queue sends the visit and the note's file.
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.tap("Program");
        await("Opening keynote");
        host.tap("Opening keynote");
        await("Session", "Dr. Anna Berg");
        assertTrue(host.menu("Notes"));
        await("Photo");

        // the camera app, cancelled: no note
        Intent capture = camera();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled capture adds no photo to the card and no photo-note row to the DAO.
        host.answer(Activity.RESULT_CANCELED, null);
        assertEquals(0, ((ViewGroup) main().findViewById(R.id.notecard_photos)).getChildCount());
        assertEquals(0, Application.getInstance().getDaoSession(EVENT).getMvLnsPhotoNoteDao().count());

        // the camera app writes its picture where the app asked
        capture = camera();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A 64 by 48 bitmap compressed as JPEG at quality 90. These bytes are later compared with
        // what the server received.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        // Writes to the URI the app passed as EXTRA_OUTPUT, doing what a camera app does before it
        // returns.
        try (OutputStream out = main().getContentResolver().openOutputStream(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture.toByteArray());
        }
        host.answer(Activity.RESULT_OK, null);
        // An OK result adds one photo view to the card.
        assertTrue(host.runUntil(current -> ((ViewGroup) current.findViewById(R.id.notecard_photos)).getChildCount() == 1, 5000));

        // back in the list, which syncs the visit: the note, then its file
        String note = Application.getInstance().getDaoSession(EVENT).getMvLnsPhotoNoteDao().loadAll().get(0).getId();
        host.back();
        // Two backs return to the list, where the visit is synced.
        host.back();
        // Up to 20 s for the server to hold exactly the bytes written above.
        assertTrue(host.runUntil(current -> Arrays.equals(picture.toByteArray(),
                UploadCalls.of(server).getNoteFile("anna@example.com", note)), 20000));
    }

    /** The request the camera app gets from the card's Photo button. */
    private Intent camera() throws InterruptedException {
        assertTrue(host.tap("Photo"));
        // Waits up to 5 s for the capture request handed to the camera app.
        assertTrue(host.runUntil(current -> host.getRequest() != null, 5000));
        return host.getRequest();
    }

    /** What the app hands another app once the action is done. */
    private Intent handed(boolean done) throws InterruptedException {
        // Fails at once if the tap or menu action was not performed.
        assertTrue(done);
        assertTrue(host.runUntil(current -> host.getRequest() != null, 5000));
        Intent handed = host.getRequest();
        // The recorded intents are cleared, so the next action starts from an empty list.
        host.getIntentsForOtherApps().clear();
        return handed;
    }

    /** Holds while the texts show in this order. */
    private static AndroidHost.Condition inOrder(String... shown) {
        return current -> {
            List<String> texts = texts(current);
            for (int i = 1; i < shown.length; i++) {
                // For each adjacent pair, the earlier text must be present and not after the later
                // one. For example, with texts [A, C, B] and shown A, B, C, the pair (B, C) gives
                // 2 > 1 and fails. A missing later text gives -1, which also fails.
                if (texts.indexOf(shown[i - 1]) < 0 || texts.indexOf(shown[i - 1]) > texts.indexOf(shown[i])) {
                    return false;
                }
            }
            return true;
        };
    }

    /** The address the web page in the view loads. */
    private static String page(View view) {
        // A web view ends the search with its last loaded URL.
        if (view instanceof WebView) {
            return Shadows.shadowOf((WebView) view).getLastLoadedUrl();
        }
        // Searches child views depth-first and returns the first web view's URL, or null when
        // there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = page(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }
}
