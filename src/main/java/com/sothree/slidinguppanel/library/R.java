package com.sothree.slidinguppanel.library;

/**
 * The library's resource ids.
 */
public final class R {

    /**
     * Drawable ids of the panel shadows.
     */
    public static final class drawable {

        /**
         * Compile-time constants, inlined into any code that reads them.
         */
        public static final int above_shadow = 0x7f020033;

        public static final int below_shadow = 0x7f020048;
    }
}
