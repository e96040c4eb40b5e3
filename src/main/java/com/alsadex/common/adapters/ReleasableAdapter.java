package com.alsadex.common.adapters;

import android.widget.ListAdapter;

import java.util.List;

/**
 * A list adapter whose data is swapped in place; swapping in null releases it.
 */
public interface ReleasableAdapter<T> extends ListAdapter {

    /**
     * @param data       the new rows, null to release the current ones
     * @param searchText the text the rows match, null for none
     */
    void swapData(List<T> data, String searchText);
}
