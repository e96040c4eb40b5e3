/*
 * Holds the three views of a visit row so SectionAdapter finds them once per inflated row.
 */
package com.alsadex.modules.myvisit.items;

import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.ui.views.textviews.SubtitableTextView;

class SectionViewHolder {
    public SubtitableTextView name;
    public TextView count;
    public ImageView icon;
}
