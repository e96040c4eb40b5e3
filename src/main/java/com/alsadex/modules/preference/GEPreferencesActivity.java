/*
 * Preferences screen activity. In initContent it sets the preferences layout and installs the
 * toolbar as the support action bar, with an elevation, an up arrow and a drawable background. It
 * supplies a light and a dark theme resource to the base activity.
 */
package com.alsadex.modules.preference;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.alsadex.modules.basic.GEBaseActivity;
import com.heidelberg.diabeteskongress.R;

public class GEPreferencesActivity extends GEBaseActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        // Must come before setupToolbar, which looks up the toolbar in this content view.
        setContentView(R.layout.preferences_activity);

        setupToolbar();
    }

    @Override
    protected int getLightThemeResource() {
        return R.style.GoomeoThemeLight_Preferences;
    }

    @Override
    protected int getDarkThemeResource() {
        return R.style.GoomeoTheme_Preferences;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the calls below style whatever action bar the theme
        // already provides.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ge_actionbar_background));
    }
}
