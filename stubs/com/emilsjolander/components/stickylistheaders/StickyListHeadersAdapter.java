package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Replacement for the sticky list headers library's 1.x adapter interface (that line, whose list
 * is a ListView, is not served; the served 2.x has another package and a FrameLayout list): rows
 * of the same header id share one header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
