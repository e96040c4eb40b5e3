/*
 * Delivers NFC discoveries the way Android routes them. discovered() asks the package manager
 * which activity's filter takes the intent, asserts it is NFCActivity, and addresses the intent to
 * that activity before host.start runs it. One test sends a vCard tag and expects a
 * contacts-insert intent for another app once the home screen shows. It then sends a link tag and
 * expects the detail fragment. The other test sends tags with no messages or with no card, and
 * expects the activity to finish with nothing sent out.
 */
package com.alsadex.modules.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.ContactsContract;

import com.alsadex.Application;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;
import com.alsadex.start.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** NFC tags, as Android hands a discovered NDEF message to the activity whose filter takes it. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagTest extends ScreenTest {

    /**
     * The application singleton, used here for its package manager.
     */
    private final Application app = Application.getInstance();
    /** The tag's intent, sent to the activity the manifest names for it. */
    private Intent discovered(Intent tag) {
        // resolveActivity with no flags matches the intent against the manifest's filters. If no
        // activity takes it, the call returns null, and reading activityInfo throws, failing the
        // test.
        ActivityInfo taker = app.getPackageManager().resolveActivity(tag, 0).activityInfo;
        assertEquals(NFCActivity.class.getName(), taker.name);
        // Setting the class name makes the intent explicit, so it reaches exactly the activity the
        // manifest named.
        return tag.setClassName(taker.packageName, taker.name);
    }

    @Test
    public void aCardTagGoesToTheContactsAndALinkTagOpensItsScreen() throws Exception {
        // One MIME record holding the vCard text as UTF-8 bytes. Its type, text/vcard, matches the
        // type set on the intent.
        NdefMessage card = new NdefMessage(NdefRecord.createMime("text/vcard",
                "BEGIN:VCARD\nVERSION:3.0\nFN:Anna Berg\nTEL:+49 30 1234567\nEND:VCARD".getBytes(StandardCharsets.UTF_8)));
        // The message travels in the EXTRA_NDEF_MESSAGES array extra, as a discovered tag's does.
        host.start(discovered(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/vcard")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {card})));
        // read before the event is downloaded: the card is offered once, when its home shows
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity && !current.isFinishing()
                && AndroidHost.texts(current).contains("Exhibitors"), 60000));
        // Exactly one outgoing intent, so the card is offered a single time even though the home
        // screen is reached after the download.
        assertEquals(1, host.getIntentsForOtherApps().size());
        Intent contact = host.getIntentsForOtherApps().get(0);
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Anna Berg", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+49 30 1234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A link tag carries only a data URI, with no message extra. The URI alone must lead to
        // the exhibitor's detail screen.
        host.start(discovered(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://guide.example.org/42/lns/exh/exh1"))));
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity
                && ((GEMainActivity) current).getSupportFragmentManager().findFragmentByTag("lns_det") != null
                && AndroidHost.texts(current).contains("Acme Medical"), 30000));
    }

    @Test
    public void aCardTagWithoutMessagesOrWithoutACardImportsNothing() {
        Intent noMessages = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/vcard");
        // With no message extra, the activity is already finishing when start returns.
        assertTrue(host.start(discovered(noMessages)).isFinishing());

        // The payload has no vCard begin and end lines, so it is not read as a card.
        NdefMessage noCard = new NdefMessage(NdefRecord.createMime("text/vcard", "FN:Anna Berg".getBytes(StandardCharsets.UTF_8)));
        assertTrue(host.start(discovered(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/vcard")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {noCard}))).isFinishing());
        // Neither tag handed anything to another app.
        assertTrue(host.getIntentsForOtherApps().isEmpty());
    }
}
