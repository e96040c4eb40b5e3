package com.alsadex.common.animation;

import android.view.animation.DecelerateInterpolator;

/**
 * Decelerates more strongly than the default (factor 2.5).
 */
public class DecelerateStrongInterpolator extends DecelerateInterpolator {

    public DecelerateStrongInterpolator() {
        super(2.5f);
    }
}
