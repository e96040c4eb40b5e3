/*
 * Copies every table of the source database into the destination, emptying each destination table
 * before filling it row by row with the source's columns. Tables whose names start with android or
 * sqlite are skipped, which leaves the database's own bookkeeping tables alone.
 */
package com.alsadex.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.dao.DaoSession;

/**
 * Replaces the content of the live database (destination) with the staged update (source),
 * table by table.
 */
public class UpdateSessionTask implements Runnable {

    private final DaoSession destination;
    private final DaoSession source;

    public UpdateSessionTask(DaoSession destination, DaoSession source) {
        this.destination = destination;
        this.source = source;
    }

    @Override
    public void run() {
        final SQLiteDatabase from = source.getDatabase();
        final SQLiteDatabase to = destination.getDatabase();
        final Cursor tables = from.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null);
        try {
            while (tables.moveToNext()) {
                final String table = tables.getString(0);
                // Clearing first means rows removed from the source do not survive in the
                // destination.
                to.delete(table, null, null);
                final Cursor rows = from.query(table, null, null, null, null, null, null);
                final ContentValues values = new ContentValues();
                while (rows.moveToNext()) {
                    // One ContentValues is reused for every row, so it is emptied before each
                    // fill.
                    values.clear();
                    DatabaseUtils.cursorRowToContentValues(rows, values);
                    to.insert(table, null, values);
                }
                rows.close();
            }
        } finally {
            tables.close();
        }
    }
}
