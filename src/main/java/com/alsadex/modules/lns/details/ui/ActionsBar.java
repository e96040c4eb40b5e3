/*
 * Builds a horizontal row of equally wide text buttons, one per action handler, and lets each
 * handler fill its own button through bindView. The handler list is kept so that refreshAction can
 * later call refresh on the handlers whose action type matches. The bar collapses whenever it ends
 * up with no buttons.
 */
package com.alsadex.modules.lns.details.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.modules.lns.details.actions.LnsActionHandler;

import java.util.List;

/**
 * A row of an entity's actions, one button each; hidden when there are none.
 */
public class ActionsBar extends LinearLayout {

    private List<LnsActionHandler> actions;

    public ActionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    void setActions(List<LnsActionHandler> actions, int textColor) {
        this.actions = actions;
        // Clearing first makes a repeated call replace the buttons rather than append to them.
        removeAllViews();
        if (actions != null) {
            for (LnsActionHandler action : actions) {
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setTextColor(textColor);
                // 8 dp in pixels; at density 2.0 this is 16 px on each side.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                button.setPadding(padding, padding, padding, padding);
                // Width 0 with weight 1 shares the width equally, so three actions get a third
                // each.
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                action.bindView(button);
            }
        }
        // A null or empty list leaves no children, so the bar is GONE.
        setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Refreshes the actions of a type (e.g. "fav" once the favourite changed). */
    void refreshAction(String type) {
        if (actions != null) {
            for (LnsActionHandler action : actions) {
                // The type must not be null, because equals is called on it.
                if (type.equals(action.getLnsAction().getType())) {
                    action.refresh();
                }
            }
        }
    }
}
