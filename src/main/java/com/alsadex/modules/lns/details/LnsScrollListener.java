package com.alsadex.modules.lns.details;

import android.view.View;
import android.widget.AbsListView;

/**
 * Moves an entity's header up with its field list, down to the header's actions, which stay on
 * show.
 */
class LnsScrollListener implements AbsListView.OnScrollListener {

    final LnsDetailsFragment owner;

    LnsScrollListener(LnsDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int headerHeight = owner.headerView.getHeight();
        int offset = firstVisibleItem == 0 && first != null ? first.getTop() : -headerHeight;
        owner.headerView.setTranslationY(Math.max(offset, owner.headerView.getActionsHeight() - headerHeight));
    }
}
