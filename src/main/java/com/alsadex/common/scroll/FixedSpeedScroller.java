package com.alsadex.common.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scrolls all take the same time, whatever the distance (a pager turning one page
 * or several).
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 400;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
