package com.alsadex.modules.map.viewer;

import android.widget.TextView;

/**
 * Views of a SearchResultsAdapter row (a plan or an entity).
 */
class ItemHolder {
    final SearchResultsAdapter adapter;
    TextView title;

    ItemHolder(SearchResultsAdapter adapter) {
        this.adapter = adapter;
    }
}
