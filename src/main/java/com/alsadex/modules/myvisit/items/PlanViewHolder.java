package com.alsadex.modules.myvisit.items;

import android.widget.TextView;

/**
 * The view of a plan chooser row, kept as the row's tag.
 */
class PlanViewHolder {

    final PlanAdapter adapter;

    TextView text;

    PlanViewHolder(PlanAdapter adapter) {
        this.adapter = adapter;
    }
}
