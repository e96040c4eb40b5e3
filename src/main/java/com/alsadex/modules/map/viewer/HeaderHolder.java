package com.alsadex.modules.map.viewer;

import android.widget.TextView;

/**
 * Views of a SearchResultsAdapter header (the kind of the results under it).
 */
class HeaderHolder {
    final SearchResultsAdapter adapter;
    TextView title;

    HeaderHolder(SearchResultsAdapter adapter) {
        this.adapter = adapter;
    }
}
