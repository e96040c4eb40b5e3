/*
 * On a tap, reads the category at that position and pushes a new list fragment for it onto the
 * main activity under the tag "lns". The module id is taken from the owning fragment's arguments.
 */
package com.alsadex.modules.lns.list;

import android.view.View;
import android.widget.AdapterView;

import com.alsadex.models.LnsCategory;
import com.alsadex.modules.basic.GEMainActivity;

/**
 * Opens the tapped category as a list of its own.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    final LnsListFragment owner;

    CategoryItemClickListener(LnsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LnsCategory category = (LnsCategory) parent.getItemAtPosition(position);
        // The owner's arguments must hold "key_lns_module_id", and its activity must be a
        // GEMainActivity, or the cast below fails.
        LnsListFragment fragment = LnsListFragment.newInstance(owner.getArguments().getString("key_lns_module_id"),
                category, false, false);
        ((GEMainActivity) owner.getActivity()).pushFragment(fragment, "lns");
    }
}
