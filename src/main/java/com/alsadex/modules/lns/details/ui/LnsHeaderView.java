/*
 * Inflates the header layout into a vertical linear layout and fills it from an entity in bind.
 * The theme gives the background and text colours, the header image is loaded only when the entity
 * has one, descriptions are joined one per line, and the actions go to the inner ActionsBar. Size
 * changes go to a single registered listener, and getActionsHeight reports the height of the
 * actions row.
 */
package com.alsadex.modules.lns.details.ui;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.models.LnsEntity;
import com.alsadex.modules.lns.details.actions.LnsActionHandler;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.LnsHeaderTheme;
import com.alsadex.utils.StringUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

/**
 * The header of an entity's details (layout lns_header_view): its header image, title,
 * descriptions and header actions. A module of type "info" shows the title in the action bar.
 */
public class LnsHeaderView extends LinearLayout {

    private LnsHeaderSizeListener sizeListener;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private ActionsBar actionsView;

    public LnsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as root attaches the layout's children, so the lookups below find their
        // ids.
        inflate(context, R.layout.lns_header_view, this);
        imageView = (ImageView) findViewById(R.id.lns_header_image);
        titleView = (TextView) findViewById(R.id.lns_header_title);
        subtitleView = (TextView) findViewById(R.id.lns_header_subtitle);
        actionsView = (ActionsBar) findViewById(R.id.lns_header_actions);
    }

    public void setOnSizeChangedInterface(LnsHeaderSizeListener listener) {
        // Only one listener is held: each call replaces it, and null stops the forwarding.
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    public void bind(LnsAdapterFlags theme, LnsEntity entity, List<LnsActionHandler> actions, ActionBar actionBar,
                     String moduleType) {
        setBackgroundColor(theme.getBackgroundColor());
        // Only a LnsHeaderTheme supplies the image background; other themes leave it as it was.
        if (theme instanceof LnsHeaderTheme) {
            imageView.setBackgroundDrawable(((LnsHeaderTheme) theme).getHeaderDrawable());
        }
        // A null or empty image hides the view. The else branch sets VISIBLE again, because the
        // same header may be bound more than once.
        if (TextUtils.isEmpty(entity.getHeaderImage())) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            ImageLoader.with(getContext()).load(entity.getHeaderImage()).into(imageView);
        }
        // In an "info" module with an action bar the title shows only in the bar. Without a bar it
        // falls back to the title view.
        if ("info".equals(moduleType) && actionBar != null) {
            actionBar.setTitle(entity.getTitle());
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(entity.getTitle());
            titleView.setTextColor(theme.getTextColor());
        }
        // Descriptions "Hall 1" and "Room 3" become "Hall 1\nRoom 3", shown on two lines; an empty
        // result hides the subtitle.
        String descriptions = StringUtils.join(entity.getDescriptions(), '\n');
        subtitleView.setText(descriptions);
        subtitleView.setTextColor(theme.getTextColor());
        subtitleView.setVisibility(TextUtils.isEmpty(descriptions) ? GONE : VISIBLE);
        actionsView.setActions(actions, theme.getTextColor());
    }

    public void refreshAction(String type) {
        actionsView.refreshAction(type);
    }

    /** The height of the actions row, 0 when there are none. */
    public int getActionsHeight() {
        // A GONE row counts as 0, whatever height it last had; before layout getHeight is also 0.
        return actionsView.getVisibility() == GONE ? 0 : actionsView.getHeight();
    }
}
