package com.alsadex.common.scroll;

import android.view.animation.Interpolator;

/**
 * Starts fast and eases into the end (quintic).
 */
public class ScrollInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float t = input - 1;
        return t * t * t * t * t + 1;
    }
}
