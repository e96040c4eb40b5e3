package com.selretro.library;

/**
 * The library's resource ids.
 */
public final class R {

    /**
     * Attribute indices and ids of the {@code StaggeredGridView} styleable.
     */
    public static final class styleable {

        public static final int StaggeredGridView_drawSelectorOnTop = 0;

        public static final int StaggeredGridView_itemMargin = 2;

        public static final int StaggeredGridView_numColumns = 1;

        /**
         * The index constants above are positions in this array, which is ordered by attribute id.
         */
        public static final int[] StaggeredGridView = {0x7f0100f1, 0x7f0100f2, 0x7f0100f3};
    }
}
