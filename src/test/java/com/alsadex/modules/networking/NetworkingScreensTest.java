package com.alsadex.modules.networking;

import static com.alsadex.start.AndroidHost.showing;
import static com.alsadex.start.AndroidHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.ScreenTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.heidelberg.diabeteskongress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Networking as a person starts it from the home screen: the connection screens, a card filled in
 * and shown with its vCard as a QR code, and a badge login the server refuses (the login service
 * itself: V3LoginServiceTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingScreensTest extends ScreenTest {

    @Before
    public void openTheSampleEvent() throws Exception {
        host.launch();
        assertTrue(host.runUntil(showing("Exhibitors"), 60000));
    }

    @Test
    public void aCardFilledInOnTheConnectionScreensOpensTheNetworkingHome() throws Exception {
        // its home button, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("networking", null, null, true);
        await("Fill in my card", "My badge", "Continue as a guest");

        host.tap("Fill in my card");
        await("Previous", "Submit");
        host.type("First name*", "Lena");
        host.type("Last name*", "Vogel");
        host.type("E-mail", "lena@example.org");
        host.tap("Submit");
        await("Lena Vogel", "My card");

        // once connected, networking opens on its home
        ((GEMainActivity) host.getCurrent()).dispatchModule("networking", null, null, true);
        await("Lena Vogel", "My card");
        assertFalse(texts(host.getCurrent()).contains("Fill in my card"));

        // the card tapped shows its details, and its vCard as a QR code
        host.tap("Lena Vogel");
        await("lena@example.org");
        ImageView qr = (ImageView) host.getCurrent().findViewById(R.id.image_view);
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String vcard = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("Lena") && vcard.contains("lena@example.org"));
    }

    @Test
    public void aBadgeTheServerDoesNotKnowIsRefusedWithItsMessage() throws Exception {
        // its home button, below the home screen's fold
        ((GEMainActivity) host.getCurrent()).dispatchModule("networking", null, null, true);
        await("My badge");

        host.tap("My badge");
        host.runUntil(current -> ShadowDialog.getLatestDialog() != null, 2000);
        host.type(null, "B9999");
        host.tap("Submit");
        await("This badge was not recognised", "Fill in my card", "My badge");
    }
}
