/*
 * Cursor-backed list adapter base that also supplies the section headers for a sticky-header list.
 * A ListHeaderFormatter gives each row its header title and id. When showHighlights is set, rows
 * whose column 7 is non-zero are instead grouped under one shared "highlights" header with id -1.
 * Highlight rows use view type 2, and other rows alternate between types 0 and 1 by position. A
 * literal, case-insensitive search pattern is kept for subclasses, and changeCursorAndSearch
 * updates it before swapping in new rows.
 */
package com.alsadex.modules.lns.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.modules.lns.list.adapters.headers.DefaultHeaderFormatter;
import com.alsadex.modules.lns.list.adapters.headers.ListHeaderFormatter;
import com.heidelberg.diabeteskongress.R;

import java.util.regex.Pattern;

public abstract class LnsCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected StyleSpan highlightSpan;
    protected Pattern searchPattern;
    protected LnsAdapterFlags theme;

    private String searchText;
    private ListHeaderFormatter headerFormatter;

    private boolean showHighlights;

    public LnsCursorAdapter(Context context, Cursor c, LnsAdapterFlags theme, boolean showHighlights) {
        // false turns off automatic requery, so new rows arrive through changeCursor or
        // changeCursorAndSearch.
        super(context, c, false);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.theme = theme;
        highlightSpan = new StyleSpan(Typeface.BOLD);
        // Used until setHeaderFormatter replaces it.
        headerFormatter = new DefaultHeaderFormatter();
        this.showHighlights = showHighlights;
    }

    public void setHeaderFormatter(ListHeaderFormatter headerFormatter) {
        this.headerFormatter = headerFormatter;
        // Header ids and titles depend on the formatter, so the list is redrawn.
        notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        // Unchanged text, including null followed by null, returns early and keeps the compiled
        // pattern.
        if (searchText != null && searchText.equals(this.searchText) || searchText == null && this.searchText == null) {
            return;
        }
        this.searchText = searchText;
        if (TextUtils.isEmpty(this.searchText)) {
            // Null or empty text clears the pattern, so subclasses see no active search.
            searchPattern = null;
        } else {
            // The text is matched as a literal, brackets and plus signs included. Matching ignores
            // case across Unicode, so "é" also matches "É".
            searchPattern = Pattern.compile(Pattern.quote(this.searchText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
    }

    public void changeCursorAndSearch(Cursor cursor, String searchText) {
        // The pattern is set before the swap, so rows rebound by changeCursor already see it.
        setSearchText(searchText);
        changeCursor(cursor);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value that getItemViewType returns: 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursorAt(position);
        // column 7 holds the highlight flag
        if (!cursor.isNull(7) && cursor.getInt(7) != 0) {
            return 2;
        } else {
            // Example: non-highlight rows at positions 4 and 5 get types 0 and 1.
            return position % 2;
        }
    }

    @Override
    public Object getItem(int position) {
        return getCursorAt(position);
    }

    public Cursor getCursorAt(int position) {
        // CursorAdapter moves its own cursor to the position and returns it. The result is
        // therefore the shared cursor and reads the right row only until the next move.
        return (Cursor) super.getItem(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Colors are set only when the view is first inflated, and recycled views keep them. The
        // layout's root must be a TextView for the casts below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_separator, parent, false);
            view.setBackgroundColor(theme.getBackgroundColor());
            ((TextView) view).setTextColor(theme.getTextColor());
        } else {
            view = convertView;
        }

        Cursor cursor = getCursorAt(position);

        CharSequence headerTitle;
        if (showHighlights && isHighlight(cursor)) {
            headerTitle = context.getString(R.string.highlights);
        } else {
            headerTitle = headerFormatter.format(cursor);
        }

        ((TextView) view).setText(headerTitle);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        Cursor cursor = getCursorAt(position);
        if (showHighlights && isHighlight(cursor)) {
            // All highlight rows share id -1 and therefore one header, whatever id the formatter
            // would give them.
            return -1;
        } else {
            return headerFormatter.getHeaderId(cursor);
        }
    }

    private boolean isHighlight(Cursor cursor) {
        // A null value counts as not highlighted, the same as 0.
        return !cursor.isNull(7) && cursor.getInt(7) != 0;
    }
}
