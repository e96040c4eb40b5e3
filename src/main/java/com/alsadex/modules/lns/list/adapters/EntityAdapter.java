/*
 * Binds rows of the raw entity query by column index: 1 is the name, 2 the first description, 4
 * the icon and 13 the favourite flag. Section headers come from the EntityListBuilder's formatter,
 * or from a formatter giving empty text and id 0 when sections are disabled. A header with empty
 * text is hidden. Parts of the name that match the inherited search pattern are wrapped in the
 * inherited highlight span.
 */
package com.alsadex.modules.lns.list.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.modules.lns.base.LnsCursorAdapter;
import com.alsadex.modules.lns.list.adapters.headers.ListHeaderFormatter;
import com.alsadex.theme.style.LnsHeaderTheme;
import com.heidelberg.diabeteskongress.R;

import java.util.regex.Matcher;

/**
 * Rows of an entity list (cursor of LnsListQueryBuilder.buildRawQuery): icon, name with the
 * search matches in bold, subtitle, and a star on my favourites.
 */
public class EntityAdapter extends LnsCursorAdapter {

    private final OnImageClickListener imageClickListener;
    private EntityListBuilder listBuilder;
    /**
     * Sections are on by default; either setter reapplies the formatter, but nothing changes until
     * a list builder is set.
     */
    private boolean sectionsEnabled = true;

    public EntityAdapter(Context context, Cursor cursor, LnsHeaderTheme theme, OnImageClickListener imageClickListener,
                         SharedPreferences settings, boolean highlightsFirst) {
        super(context, cursor, theme, highlightsFirst);
        this.imageClickListener = imageClickListener;
    }

    public void swapCursor(Cursor cursor, String searchText) {
        // The search text goes with the cursor, so the highlight below can follow the new search.
        changeCursorAndSearch(cursor, searchText);
    }

    public void setListBuilder(EntityListBuilder listBuilder) {
        this.listBuilder = listBuilder;
        applyHeaders();
    }

    public void setSectionsEnabled(boolean sectionsEnabled) {
        this.sectionsEnabled = sectionsEnabled;
        applyHeaders();
    }

    private void applyHeaders() {
        if (listBuilder != null) {
            // With sections off, every row gets empty header text and id 0, so all rows share one
            // section whose header getHeaderView hides.
            setHeaderFormatter(sectionsEnabled ? listBuilder.getHeaderFormatter() : new ListHeaderFormatter() {
                @Override
                public CharSequence format(Cursor cursor) {
                    return "";
                }

                @Override
                public long getHeaderId(Cursor cursor) {
                    return 0;
                }
            });
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = super.getHeaderView(position, convertView, parent);
        // The cast assumes the base class builds a TextView header; empty text, such as the ""
        // from the disabled formatter, hides it.
        view.setVisibility(TextUtils.isEmpty(((TextView) view).getText()) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.lns_list_item, parent, false);
        // Rows of view type 2 get the highlight background. It is chosen only at creation, which
        // holds because a list view reuses a row only for the same view type.
        view.setBackgroundDrawable(getItemViewType(cursor.getPosition()) == 2 ? theme.getHighlightItemBackground()
                : theme.getItemBackground());
        ((TextView) view.findViewById(R.id.lns_item_title)).setTextColor(theme.getTextColor());
        ((TextView) view.findViewById(R.id.lns_item_subtitle)).setTextColor(theme.getTextColor());
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.lns_item_title)).setText(highlight(cursor.getString(1)));
        // Without a list builder the subtitle is column 2, the first description.
        CharSequence subtitle = listBuilder != null ? listBuilder.getSubtitle(cursor) : cursor.getString(2);
        TextView subtitleView = (TextView) view.findViewById(R.id.lns_item_subtitle);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        final FlipImageView iconView = (FlipImageView) view.findViewById(R.id.lns_item_icon);
        final String icon = cursor.getString(4);
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageDrawable(theme.getDefaultIcon());
        } else {
            ImageLoader.with(context).load(icon).into(iconView);
        }
        // The listener is set on every bind, and cleared when there is no click listener, so a
        // recycled row never opens the icon of its previous entity.
        iconView.setOnClickListener(imageClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClickListener.onImageClicked(icon, iconView);
            }
        });
        iconView.setClickable(imageClickListener != null);

        // FAVORITE is NULL while visit flags are off, which gives no star. A value of 1 shows the
        // star, and 0 hides it.
        boolean favorite = !cursor.isNull(13) && cursor.getInt(13) != 0;
        ((ImageView) view.findViewById(R.id.lns_item_favorite)).setVisibility(favorite ? View.VISIBLE : View.GONE);
    }

    private CharSequence highlight(String text) {
        // With no search, or a null name, the text comes back unchanged.
        if (searchPattern == null || text == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = searchPattern.matcher(text);
        while (matcher.find()) {
            // Each match needs its own span object, because setting one object again would move it
            // rather than add a second one. CharacterStyle.wrap gives a fresh wrapper for every
            // match.
            spannable.setSpan(CharacterStyle.wrap(highlightSpan), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
