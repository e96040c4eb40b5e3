/*
 * Runs after being posted by openSingleEntity. It pops the latest back-stack entry, then opens
 * details for the entity at the cursor's current row.
 */
package com.alsadex.modules.lns.list;

import android.database.Cursor;

class SingleEntityOpener implements Runnable {
    final LnsListFragment owner;

    final Cursor cursor;

    SingleEntityOpener(LnsListFragment owner, Cursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        owner.getFragmentManager().popBackStack();
        owner.openEntityDetails(cursor);
    }
}
