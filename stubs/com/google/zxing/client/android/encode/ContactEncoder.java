package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the contact encoder of ZXing's Android app, whose sources are not published as a
 * library: own code on the served ZXing core, with the members the app calls. Encodes a contact's
 * fields as text for a barcode, and draws a barcode.
 */
public abstract class ContactEncoder {

    /**
     * The contact as barcode contents ([0]) and as text to show ([1]). names and addresses hold
     * ';'-separated parts; empty values are left out.
     */
    public abstract String[] encode(List<String> names, String organization, List<String> addresses, Iterable<String> phones,
            Iterable<String> emails, String url, String note, String title);

    /** The contents as a black-on-white barcode of that size, in UTF-8 when not plain ASCII. */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0x7f) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }
        final BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        final int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }
}
