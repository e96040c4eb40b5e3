/*
 * Feeds the QR scanner made-up frames. frame() encodes a text with ZXing's writer into a 240 by
 * 240 black-and-white bitmap, and the scanner fragment's decodeFrame is called directly in place
 * of a camera preview. A vCard must start a contacts-insert intent, plain text must start nothing,
 * and a link must bring back the main activity with the exhibitor's detail fragment.
 */
package com.alsadex.modules.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;

import com.alsadex.Application;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.AndroidHost;
import com.alsadex.start.ScreenTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zxing.library.ZXingFragment;

/** The QR code scanner, as the main screen's "qrcode" module opens it; the camera hands it frames. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScreenTest extends ScreenTest {

    private final Application app = Application.getInstance();
    /** A camera frame showing the code of this text. */
    private static Bitmap frame(String text) throws Exception {
        // The matrix has the same 240 by 240 size as the bitmap, so each pixel maps to exactly one
        // matrix cell.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set cells become black and unset cells white, which the scanner reads as the
                // code's dark and light modules.
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return frame;
    }

    @Test
    public void aScannedCardGoesToTheContactsAndALinkOpensItsScreen() throws Exception {
        host.start(new Intent(app, GEMainActivity.class).setAction("key_dispatch_module")
                .putExtra("key_dispatch_module", "qrcode").putExtra("key_event_id", 42L));
        assertTrue(host.runUntil(current -> current instanceof QrCodeActivity, 60000));
        QrCodeActivity activity = (QrCodeActivity) host.getCurrent();
        ZXingFragment scanner = (ZXingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.qrcode_fragment);

        // decodeFrame returns true for each of the three frames, even the text that is neither a
        // card nor a link.
        assertTrue(scanner.decodeFrame(frame("BEGIN:VCARD\nVERSION:3.0\nFN:Anna Berg\nORG:Acme Medical\nEND:VCARD")));
        // getNextStartedActivity removes the intent from the shadow's record, so the later peek
        // sees only starts made after this one.
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Anna Berg", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        // neither a card nor a link
        assertTrue(scanner.decodeFrame(frame("Hall A")));
        // peek leaves the record as it is; null means the plain text started no activity.
        assertNull(shadowOf(app).peekNextStartedActivity());

        assertTrue(scanner.decodeFrame(frame("https://guide.example.org/42/lns/exh/exh1")));
        assertTrue(host.runUntil(current -> current instanceof GEMainActivity
                && ((GEMainActivity) current).getSupportFragmentManager().findFragmentByTag("lns_det") != null
                && AndroidHost.texts(current).contains("Acme Medical"), 30000));
    }
}
