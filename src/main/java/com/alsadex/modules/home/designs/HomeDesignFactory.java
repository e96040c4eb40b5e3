package com.alsadex.modules.home.designs;

import android.app.Activity;

import com.alsadex.models.MenuTemplate;
import com.heidelberg.diabeteskongress.R;

/**
 * The home design of a menu template type: "modern" is a list, anything else the classic grid.
 */
public final class HomeDesignFactory {

    private HomeDesignFactory() {
    }

    public static HomeDesign create(Activity activity, String templateType) {
        if (MenuTemplate.TYPE_MODERN.equals(templateType)) {
            return new HomeDesign(activity, R.layout.home_modern, R.layout.home_button_row);
        }
        return new HomeDesign(activity, R.layout.home_classic, R.layout.home_button_tile);
    }
}
