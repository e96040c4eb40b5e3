/*
 * Flips the fragment's POI visibility flag on each click. When the flag turns on, the clicked text
 * view gets a blue glow and the highlight colour, and the POI panel slides in. When it turns off,
 * the glow and colour are reset and the panel slides out with a 500 argument.
 */
package com.alsadex.modules.map.viewer;

import android.view.View;
import android.widget.TextView;

import com.alsadex.utils.DisplayUtils;
import com.heidelberg.diabeteskongress.R;

/**
 * The Class ToggleHighlightListener toggles the visibility state of POIs.
 */
class ToggleHighlightListener implements View.OnClickListener {
    final MapViewerFragment fragment;

    ToggleHighlightListener(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onClick(View v) {

        this.fragment.poisVisible = !this.fragment.poisVisible;
        // The clicked view must be a TextView. The glow radius is 10dp converted to pixels, capped
        // at 25.
        if (this.fragment.poisVisible) {
            ((TextView) v).setShadowLayer(Math.min(25, DisplayUtils.dpToPx(10)), 0, 0,  this.fragment.getActivity().getResources().getColor(R.color.holo_blue_light));
            ((TextView) v).setTextColor(this.fragment.textColorHighlight);
            this.fragment.slideInPois();
        } else {
            ((TextView) v).setShadowLayer(0, 0, 0, 0);
            ((TextView) v).setTextColor(this.fragment.textColorNormal);
            this.fragment.slideOutPois(500);
        }

    }
}
