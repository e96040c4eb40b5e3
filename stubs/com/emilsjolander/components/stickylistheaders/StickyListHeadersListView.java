package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Replacement for the sticky list headers library's 1.x list (not served; see
 * StickyListHeadersAdapter), with the members the app calls: a ListView that shows a
 * StickyListHeadersAdapter's header above the first row of each header id and, while headers are
 * sticky, keeps the header of the first visible row drawn at the top.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter wrappedAdapter;
    private boolean areHeadersSticky = true;
    private View stickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrappedAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
        stickyHeader = null;
        super.setAdapter(wrappedAdapter == null ? adapter : new HeaderAdapter(wrappedAdapter));
    }

    public StickyListHeadersAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        invalidate();
    }

    public boolean getAreHeadersSticky() {
        return areHeadersSticky;
    }

    /**
     * Pins the header of the first visible row at the top; unlike the library's 1.x list, this
     * stub never pushes that header up as the next section's header scrolls in.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (areHeadersSticky && wrappedAdapter != null && getChildCount() > 0
                && position >= 0 && position < wrappedAdapter.getCount()) {
            stickyHeader = wrappedAdapter.getHeaderView(position, stickyHeader, this);
            if (stickyHeader.getVisibility() != VISIBLE) {
                return;
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            stickyHeader.draw(canvas);
            canvas.restore();
        }
    }

    /** Puts each section's header above its first row. */
    private static class HeaderAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter adapter;

        HeaderAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() instanceof View[]
                    ? (LinearLayout) convertView : newRow(parent.getContext());
            View[] views = (View[]) row.getTag();
            row.removeAllViews();
            if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                views[0] = adapter.getHeaderView(position, views[0], row);
                row.addView(views[0]);
            }
            views[1] = adapter.getView(position, views[1], row);
            row.addView(views[1]);
            return row;
        }

        private static LinearLayout newRow(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setTag(new View[2]);
            return row;
        }
    }
}
