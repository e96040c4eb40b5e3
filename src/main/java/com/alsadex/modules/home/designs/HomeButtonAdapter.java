/*
 * Binds home buttons into a list or grid, drawing each row from the item layout given at
 * construction. Each row gets the button's title, an optional subtitle, an icon and an unread
 * badge. setButtons and setSummary replace the data and redraw every row. getView reads the shared
 * MenuStyle instance on each call, so a style change shows on the next redraw.
 */
package com.alsadex.modules.home.designs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.lns.EventSummaryData;
import com.alsadex.loaders.EventSummary;
import com.alsadex.models.HomeButton;
import com.alsadex.theme.style.MenuStyle;
import com.alsadex.utils.ColorParser;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home buttons in a tile or row layout: icon (tinted by the button's colour filter), title,
 * subtitle where the layout has one, and the unread count on the notifications button.
 */
class HomeButtonAdapter extends BaseAdapter {

    private final Context context;
    private final int itemLayoutId;
    /**
     * Never null: setButtons swaps a null list for an empty one, so getCount gives 0 instead of
     * failing.
     */
    private List<HomeButton> buttons = new ArrayList<>();
    /**
     * Null before setSummary or after a null summary; getView then shows no badge on any button.
     */
    private EventSummary summary;

    HomeButtonAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    void setButtons(List<HomeButton> buttons) {
        this.buttons = buttons != null ? buttons : new ArrayList<HomeButton>();
        notifyDataSetChanged();
    }

    void setSummary(EventSummary summary) {
        this.summary = summary;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buttons.size();
    }

    @Override
    public HomeButton getItem(int position) {
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = buttons.get(position).getId();
        // A button without a stored id falls back to its position, e.g. an unsaved button at
        // position 3 gets id 3.
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are bound again from scratch, so every property set for one button is also
        // reset for the next; hence the else branches for filter, image and badge visibility.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        HomeButton button = getItem(position);
        MenuStyle style = MenuStyle.getInstance();

        TextView title = (TextView) view.findViewById(R.id.home_button_title);
        title.setText(button.getTitle());
        title.setTextColor(style.getMenuTextColor());
        title.setMaxLines(style.getMenuLines());
        TextView subtitle = (TextView) view.findViewById(R.id.home_button_subtitle);
        // Only some item layouts have a subtitle view; rows without one skip this step, and an
        // empty subtitle is hidden.
        if (subtitle != null) {
            subtitle.setText(button.getSubtitle());
            subtitle.setTextColor(style.getMenuTextColor());
            subtitle.setVisibility(TextUtils.isEmpty(button.getSubtitle()) ? View.GONE : View.VISIBLE);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.home_button_icon);
        // An absent or unparsable filter gives 0, which clears the filter. A colour that parses to
        // 0 (fully transparent) is handled the same way.
        int filter = ColorParser.parseColor(button.getColorFilter(), 0);
        if (filter != 0) {
            icon.setColorFilter(filter, PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
        if (TextUtils.isEmpty(button.getIcon())) {
            // Clearing the drawable keeps a recycled row from showing the previous button's icon.
            icon.setImageDrawable(null);
        } else {
            ImageLoader.with(context).load(button.getIcon()).into(icon);
        }

        TextView badge = (TextView) view.findViewById(R.id.home_button_badge);
        // Only the button whose module equals the notifications module key gets the summary's
        // count; every other button gets 0, and a count of 0 or below hides the badge.
        int unread = summary != null && EventSummaryData.getModuleKey().equals(button.getModule()) ? summary.getUnreadCount() : 0;
        badge.setText(String.valueOf(unread));
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
