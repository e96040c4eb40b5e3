/*
 * Same action row, but its buttons are always drawn in white, and refreshAction is made public for
 * callers outside the package.
 */
package com.alsadex.modules.lns.details.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.alsadex.modules.lns.details.actions.LnsActionHandler;

import java.util.List;

/**
 * The bar of an entity's bottom actions.
 */
public class BottomBarView extends ActionsBar {

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActions(List<LnsActionHandler> actions) {
        // This fixes the text colour, so callers pass only the handlers.
        setActions(actions, getResources().getColor(android.R.color.white));
    }

    @Override
    public void refreshAction(String type) {
        super.refreshAction(type);
    }
}
