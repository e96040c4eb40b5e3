package com.google.zxing.client.android.encode;

import java.util.List;

/**
 * Replacement for the vCard encoder of ZXing's Android app, whose sources are not published as a
 * library: own code, with the members the app calls. Writes the contact as a vCard 3.0.
 */
public class VCardContactEncoder extends ContactEncoder {

    @Override
    public String[] encode(List<String> names, String organization, List<String> addresses, Iterable<String> phones,
            Iterable<String> emails, String url, String note, String title) {
        final StringBuilder vCard = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        final StringBuilder display = new StringBuilder();
        for (String name : names) {
            // The ';' of structured values (family;given, address parts) separate parts; the rest is escaped.
            append(vCard, display, "N", name, true);
            append(vCard, display, "FN", name == null ? null : name.replace(';', ' ').trim(), false);
        }
        append(vCard, display, "ORG", organization, false);
        append(vCard, display, "TITLE", title, false);
        for (String address : addresses) {
            append(vCard, display, "ADR", address, true);
        }
        for (String phone : phones) {
            append(vCard, display, "TEL", phone, false);
        }
        for (String email : emails) {
            append(vCard, display, "EMAIL", email, false);
        }
        append(vCard, display, "URL", url, false);
        append(vCard, display, "NOTE", note, false);
        vCard.append("END:VCARD\n");
        return new String[]{vCard.toString(), display.toString().trim()};
    }

    private static void append(StringBuilder vCard, StringBuilder display, String field, String value, boolean structured) {
        if (value == null || value.replace(";", "").trim().isEmpty()) {
            return;
        }
        String escaped = value.trim().replace("\\", "\\\\").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
        if (!structured) {
            escaped = escaped.replace(";", "\\;");
        }
        vCard.append(field).append(':').append(escaped).append('\n');
        if (!"N".equals(field)) {
            display.append(value.trim()).append('\n');
        }
    }
}
