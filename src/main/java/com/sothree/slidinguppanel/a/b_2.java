package com.sothree.slidinguppanel.a;

/**
 * Drawable ids of the panel shadows.
 */
public final class b_2 {

    /**
     * Compile-time constants, inlined into any code that reads them.
     */
    public static final int above_shadow = 0x7f020033;

    public static final int below_shadow = 0x7f020048;

}
