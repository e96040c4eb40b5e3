/*
 * Groups rows by the upper-cased first character of their name, using the default locale, with
 * empty or null names under an empty header.
 */
package com.alsadex.modules.lns.list.adapters.headers;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Sections by the first letter of the name (column 1).
 */
public class DefaultHeaderFormatter implements ListHeaderFormatter {

    @Override
    public CharSequence format(Cursor cursor) {
        String name = cursor.getString(1);
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public long getHeaderId(Cursor cursor) {
        CharSequence letter = format(cursor);
        // The id is the character's code, so 'A' gives 65, and an empty header gives 0.
        return letter.length() == 0 ? 0 : letter.charAt(0);
    }
}
