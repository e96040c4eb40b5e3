/*
 * Holds the thumbnail and title views of one PlanAdapter cell, together with the adapter that owns
 * it.
 */
package com.alsadex.modules.map.list;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a PlanAdapter cell.
 */
class ViewHolder {
    final PlanAdapter adapter;
    ImageView thumbnail;
    TextView title;

    ViewHolder(PlanAdapter adapter) {
        this.adapter = adapter;
    }
}
