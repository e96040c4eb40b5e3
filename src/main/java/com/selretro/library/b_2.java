package com.selretro.library;

/**
 * Attribute indices and ids of the {@code StaggeredGridView} styleable.
 */
public final class b_2 {

    public static final int StaggeredGridView_drawSelectorOnTop = 0;

    public static final int StaggeredGridView_itemMargin = 2;

    public static final int StaggeredGridView_numColumns = 1;

    /**
     * The index constants above are positions in this array, which is ordered by attribute id.
     */
    public static final int[] StaggeredGridView = {0x7f0100f1, 0x7f0100f2, 0x7f0100f3};
}
