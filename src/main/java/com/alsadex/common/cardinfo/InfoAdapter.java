/*
 * Shows a business card's entries as rows of a label and a value. The label uses the given style's
 * subtitle colour, the value uses its text colour, and each row gets the style's list selector as
 * background. The adapter does not handle taps itself: the list's click handler has to call
 * onItemClick, which starts the entry's intent when it has one.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

import timber.log.Timber;

/**
 * The values of a business card (InfoItems), one row each with its label, in the colours of a
 * style; a tap opens what the item opens.
 */
public class InfoAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<InfoItem> items;
    private final LnsAdapterFlags style;

    public InfoAdapter(Activity activity, List<InfoItem> items, LnsAdapterFlags style) {
        this.activity = activity;
        this.items = items;
        this.style = style;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public InfoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the card_info_item layout, so only its texts, colours and
        // background are set again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.card_info_item, parent, false);
        InfoItem item = getItem(position);
        TextView label = (TextView) view.findViewById(R.id.textView_card_info_label);
        TextView value = (TextView) view.findViewById(R.id.textView_card_info_value);
        // getLabel returns a string resource id, so this call uses the resource overload of
        // setText.
        label.setText(item.getLabel());
        label.setTextColor(style.getSubtitleColor());
        value.setText(item.getValue());
        value.setTextColor(style.getTextColor());
        // The selector is set on every row, reused or new, so a pressed row shows the style's
        // pressed state.
        view.findViewById(R.id.linearLayout_card_info_item).setBackgroundDrawable(style.getListSelector());
        return view;
    }

    public void onItemClick(int position) {
        Intent intent = getItem(position).getIntent();
        // Entries without an intent, such as the company or the function, make a tap a no-op.
        if (intent != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can open the intent, for example no map app, the error is logged and
                // the app does not crash.
                Timber.e(e, "Nothing opens %s", intent);
            }
        }
    }
}
