package com.alsadex.modules.lns.details.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

/**
 * The field list of an entity's details, under its header.
 */
public class QuickReturnStickyListView extends StickyListHeadersListView {

    public QuickReturnStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour behind the fields and actions. */
    public void setActionsColor(int color) {
        setBackgroundColor(color);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        setSelectionFromTop(position, offset);
    }
}
