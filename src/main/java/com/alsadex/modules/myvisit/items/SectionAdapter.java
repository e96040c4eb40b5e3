/*
 * Adapts the list of VisitItem rows for MyVisitFragment's list. Each row shows a title and
 * subtitle in the configured text color, an optional count, and an icon taken from the item's
 * drawable, the configured default icon or an image URL. setItems can replace the list later, and
 * the fragment calls it from background reloads.
 */
package com.alsadex.modules.myvisit.items;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.common.ui.views.textviews.SubtitableTextView;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class SectionAdapter extends BaseAdapter {
    private List<VisitItem> items;
    private LayoutInflater inflater;
    private LnsAdapterFlags displayConfig;
    private Activity activity;

    public SectionAdapter(Activity activity, List<VisitItem> items,
                          LnsAdapterFlags displayConfig) {
        this.items = items;
        try {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.displayConfig = displayConfig;
            this.activity = activity;
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        int returnValue;

        // A null item list is shown as empty.
        if (items == null) {
            returnValue = 0;
        } else {
            returnValue = items.size();
        }

        return returnValue;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Used by MyVisitFragment.onItemClick, and position must be below getCount.
     */
    public VisitItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder holder;
        // Recycled rows reuse the SectionViewHolder stored in the view tag, so the three child
        // lookups happen once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myvisit_sections_list_items, null);
            holder = new SectionViewHolder();

            holder.name = (SubtitableTextView) convertView.findViewById(R.id.textView_myvisitlist_item_name);

            holder.count = (TextView) convertView.findViewById(R.id.textView_myvisitlist_item_count);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView_myvisitlist_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }

        VisitItem item = items.get(position);
        holder.name.setTextColor(displayConfig.getTextColor());
        holder.name.setTexts(item.getTitle(), item.getSubtitle());

        // Items built with a drawable carry -1 and hide the count, while a count of 0 is still
        // shown as 0.
        if (item.getCount() >= 0) {
            holder.count.setText(String.valueOf(item.getCount()));
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }

        // if both are null, set the default icon
        // the presence of icon takes priority over image
        if (item.getIcon() != null) {
            // The tag records what the view shows: the drawable, the default icon or the URL being
            // loaded.
            holder.icon.setTag(item.getIcon());
            holder.icon.setImageDrawable(item.getIcon());
        } else if (item.getImageUrl() == null || item.getImageUrl().length() == 0) {
            holder.icon.setTag(displayConfig.getDefaultIcon());
            holder.icon.setImageDrawable(displayConfig.getDefaultIcon());
        } else {
            holder.icon.setTag(item.getImageUrl());
            ImageLoader.with(activity).load(item.getImageUrl()).into(holder.icon);
        }

        // Backgrounds alternate by position, so row 0 uses the even color and row 1 the odd color,
        // whichever view is recycled.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.ge_list_even_color);
        } else {
            convertView.setBackgroundResource(R.color.ge_list_odd_color);
        }

        return convertView;
    }

    public void setItems(List<VisitItem> items) {
        if (this.items != null) {
            // The outgoing list is closed only when it implements Closeable. A failed close is
            // printed, and the new list is still set before the list view is told to refresh.
            if (this.items instanceof Closeable) {
                try {
                    ((Closeable) this.items).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.items = items;
        notifyDataSetChanged();
    }
}
