/*
 * Hands the cursor at the tapped position to the owning fragment, which opens that entity's
 * details.
 */
package com.alsadex.modules.lns.list;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the details of the tapped entity.
 */
class EntityItemClickListener implements AdapterView.OnItemClickListener {

    final LnsListFragment owner;

    EntityItemClickListener(LnsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cursor adapter returns its cursor already moved to the row, so the owner reads the
        // tapped entity.
        owner.openEntityDetails((Cursor) parent.getItemAtPosition(position));
    }
}
