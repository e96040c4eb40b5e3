package com.alsadex.modules.lns.list.adapters.headers;

import android.database.Cursor;

/**
 * The section header of an entity list row; rows of the same header id share one header.
 */
public interface ListHeaderFormatter {

    CharSequence format(Cursor cursor);

    long getHeaderId(Cursor cursor);
}
