package com.alsadex.modules.lns.list;

import android.database.Cursor;

import java.util.Date;

/**
 * Reads the columns of an entity list row (see LnsListQueryBuilder.buildRawQuery).
 */
final class LnsCursorReader {

    private LnsCursorReader() {
    }

    /**
     * The start date (column 5), null when the entity has none.
     */
    static Date getDate(Cursor cursor) {
        return cursor.isNull(5) ? null : new Date(cursor.getLong(5));
    }
}
