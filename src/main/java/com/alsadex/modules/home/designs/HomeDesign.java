/*
 * Builds the home screen for a menu template and fills it. Two HomeButtonAdapter instances hold
 * the same buttons and summary: one for the main buttons in the template's item layout, one for
 * the side menu in row layout. bindView must run before any setter reaches the screen. Until then,
 * setEventSummary, setTopButtons and setButtons skip their view work but still update the
 * adapters. Colours come from the first menu template in the current database session, with
 * defaults when there is none. Taps on top buttons and side-menu rows go to the listener.
 */
package com.alsadex.modules.home.designs;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.drawer.MenuDrawer;
import com.alsadex.loaders.EventSummary;
import com.alsadex.models.HomeButton;
import com.alsadex.models.HomeTopButton;
import com.alsadex.models.MenuTemplate;
import com.alsadex.theme.style.MenuStyle;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

/**
 * The home screen of a menu template: its layout (module buttons, top buttons, the latest
 * notification) and the side menu listing the same buttons.
 */
public class HomeDesign {

    private final Activity activity;
    private final int layoutId;
    private final HomeButtonAdapter buttonsAdapter;
    private final HomeButtonAdapter drawerAdapter;
    private HomeDesignListener listener;
    /**
     * Set by bindView; these stay null before that, and the setters check for it.
     */
    private View root;
    private AbsListView buttonsView;
    private ViewGroup topButtonsView;
    private TextView summaryView;
    /**
     * Built on the first getDrawerView call and reused afterwards.
     */
    private ListView drawerView;

    HomeDesign(Activity activity, int layoutId, int itemLayoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.buttonsAdapter = new HomeButtonAdapter(activity, itemLayoutId);
        // The side menu always uses the row layout, whatever item layout the home screen uses.
        this.drawerAdapter = new HomeButtonAdapter(activity, R.layout.home_button_row);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setListener(HomeDesignListener listener) {
        this.listener = listener;
    }

    /** Null until bindView. */
    public AdapterView getAdapterView() {
        return buttonsView;
    }

    public void bindView(View view) {
        root = view.findViewById(R.id.home_root);
        buttonsView = (AbsListView) view.findViewById(R.id.home_buttons);
        // The top buttons and summary views may be missing from a layout; setTopButtons and
        // setEventSummary then do nothing with them.
        topButtonsView = (ViewGroup) view.findViewById(R.id.home_top_buttons);
        summaryView = (TextView) view.findViewById(R.id.home_summary);
        buttonsView.setAdapter(buttonsAdapter);
        MenuTemplate template = getTemplate();
        // The pressed-item highlight takes the template's selected colour, or the default when no
        // template is stored.
        buttonsView.setSelector(new ColorDrawable(template != null ? template.getParsedSelectedColor() : MenuTemplate.DEFAULT_SELECTED_COLOR));
    }

    /** The lines of the button titles follow the orientation. */
    public void onConfigurationChanged(Configuration newConfig) {
        // Redrawing re-runs getView for the visible buttons, which reapplies MenuStyle's title
        // line count.
        buttonsAdapter.notifyDataSetChanged();
    }

    /** Lays the template's layer colour over the background the menu style applies. */
    public void prepareBackground() {
        // Null before bindView, in which case the call does nothing.
        if (root != null) {
            MenuTemplate template = getTemplate();
            root.setBackgroundColor(template != null ? template.getParsedLayerColor() : MenuTemplate.DEFAULT_LAYER_COLOR);
        }
    }

    private MenuTemplate getTemplate() {
        // limit(1).unique() yields the first stored template, or null when the table is empty. The
        // database is queried on every call.
        return Application.getInstance().getCurrentDaoSession().getMenuTemplateDao().queryBuilder().limit(1).unique();
    }

    /** The unread count goes on the notifications button, the latest notification's title above the buttons. */
    public void setEventSummary(EventSummary summary) {
        // Both adapters are updated even before bindView, so the badges are already right when the
        // views attach.
        buttonsAdapter.setSummary(summary);
        drawerAdapter.setSummary(summary);
        if (summaryView != null) {
            // A null summary, or one without a latest notification, gives null, which hides the
            // summary line.
            String latest = summary != null && summary.getLatest() != null ? summary.getLatest().getTitle() : null;
            summaryView.setText(latest);
            summaryView.setVisibility(TextUtils.isEmpty(latest) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTopButtons(List<HomeTopButton> buttons) {
        if (topButtonsView == null) {
            return;
        }
        // Old views are removed first, so repeated calls replace the top buttons instead of
        // appending to them.
        topButtonsView.removeAllViews();
        if (buttons != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (final HomeTopButton button : buttons) {
                View item = inflater.inflate(R.layout.home_top_button, topButtonsView, false);
                ImageView icon = (ImageView) item.findViewById(R.id.home_top_button_icon);
                TextView title = (TextView) item.findViewById(R.id.home_top_button_title);
                title.setText(button.getTitle());
                title.setTextColor(MenuStyle.getInstance().getMenuTextColor());
                // Items are freshly inflated, so a button without an icon shows whatever the
                // layout itself sets.
                if (!TextUtils.isEmpty(button.getIcon())) {
                    ImageLoader.with(activity).load(button.getIcon()).into(icon);
                }
                item.setContentDescription(button.getTitle());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so one set after setTopButtons still
                        // receives the taps.
                        if (listener != null) {
                            listener.onTopButtonClick(button);
                        }
                    }
                });
                topButtonsView.addView(item);
            }
        }
        // A null or empty list leaves no children, which hides the container.
        topButtonsView.setVisibility(topButtonsView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setButtons(List<HomeButton> buttons, AdapterView.OnItemClickListener clickListener) {
        buttonsAdapter.setButtons(buttons);
        drawerAdapter.setButtons(buttons);
        // Before bindView the click listener is not stored anywhere. Call setButtons again after
        // bindView to attach it.
        if (buttonsView != null) {
            buttonsView.setOnItemClickListener(clickListener);
        }
    }

    /**
     * The side menu: the home buttons as a list; a tap opens the module and closes the menu.
     */
    public View getDrawerView() {
        if (drawerView == null) {
            drawerView = new ListView(activity);
            drawerView.setAdapter(drawerAdapter);
            drawerView.setBackgroundColor(MenuStyle.getInstance().getBackgroundColor());
            drawerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The menu is closed first. The listener then gets the button at the tapped
                    // position, taken from the drawer adapter.
                    MenuDrawer.closeFrom(parent);
                    if (listener != null) {
                        listener.onHomeButtonClick(drawerAdapter.getItem(position));
                    }
                }
            });
        }
        return drawerView;
    }
}
