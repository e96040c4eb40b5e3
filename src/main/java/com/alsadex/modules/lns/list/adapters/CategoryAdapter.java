/*
 * Adapts a list of categories to the shared list item layout, showing a name, an optional count
 * and an icon. For the sticky-header list it gives every row the same hidden, empty header, so no
 * section headers are seen. swapData replaces the list and asks the view to redraw; the search
 * text passed with it is ignored.
 */
package com.alsadex.modules.lns.list.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.adapters.ReleasableAdapter;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.utils.BooleanUtils;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

/**
 * Rows of a category list: icon, name and, when the module's settings ask for it, the number of
 * entities. Categories have no sections.
 */
public class CategoryAdapter extends BaseAdapter implements ReleasableAdapter<LnsCategory>, StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private final LnsAdapterFlags theme;
    /**
     * Read once in the constructor: with null settings, or a counter flag that is not true, counts
     * stay hidden for this adapter's whole life.
     */
    private final boolean showCounts;
    private List<LnsCategory> categories;

    public CategoryAdapter(Context context, List<LnsCategory> categories, LnsAdapterFlags theme,
                           LnsRepository repository, LnsSettings settings) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.theme = theme;
        showCounts = settings != null && BooleanUtils.isTrue(settings.getDisplayCategoriesCounter());
    }

    @Override
    public void swapData(List<LnsCategory> data, String searchText) {
        categories = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as an empty one.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public LnsCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can mean another category after swapData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styling happens only when a row is inflated; recycled rows keep it. The favourite star
        // is always hidden because categories have none.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lns_list_item, parent, false);
            convertView.setBackgroundDrawable(theme.getItemBackground());
            ((TextView) convertView.findViewById(R.id.lns_item_title)).setTextColor(theme.getTextColor());
            ((TextView) convertView.findViewById(R.id.lns_item_subtitle)).setTextColor(theme.getTextColor());
            convertView.findViewById(R.id.lns_item_favorite).setVisibility(View.GONE);
        }
        LnsCategory category = getItem(position);
        ((TextView) convertView.findViewById(R.id.lns_item_title)).setText(category.getName());
        TextView countView = (TextView) convertView.findViewById(R.id.lns_item_subtitle);
        // Text and visibility are both set on every bind, because a recycled row may still show
        // another category's count. A count of 12 with counts on shows "12"; a null count hides
        // the view.
        countView.setText(category.getCount() == null ? null : String.valueOf(category.getCount()));
        countView.setVisibility(showCounts && category.getCount() != null ? View.VISIBLE : View.GONE);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.lns_item_icon);
        // Setting the default icon also replaces an icon left on a recycled row.
        if (TextUtils.isEmpty(category.getIcon())) {
            iconView.setImageDrawable(theme.getDefaultIcon());
        } else {
            ImageLoader.with(inflater.getContext()).load(category.getIcon()).into(iconView);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The header is a bare, GONE view, so it takes no visible space.
            convertView = new View(inflater.getContext());
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row has header id 0, which puts all rows in one section.
        return 0;
    }
}
