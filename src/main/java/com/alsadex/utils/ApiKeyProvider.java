package com.alsadex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The key the app sends to the event server, and the encodings used with keys and passwords.
 */
public final class ApiKeyProvider {

    private static final String API_KEY = "YOUR_API_KEY";

    private ApiKeyProvider() {
    }

    public static String get() {
        return API_KEY;
    }

    /** Base64 of the UTF-8 bytes, on one line (e.g. for a Basic Authorization header). */
    public static String encode(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** SHA-1 of the UTF-8 bytes as 40 lower-case hex digits. */
    public static String sha1(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
