package com.alsadex.modules.map.viewer;

import android.view.View;

import com.alsadex.modules.map.gl.MapMarker;

/**
 * The Class ClearStepClickListener is called when a user selects a step as the
 * other routing point for directions.
 */
class ClearStepClickListener implements View.OnClickListener{
    final MapViewerFragment fragment;
    private MapMarker step;
    public ClearStepClickListener(MapViewerFragment f,MapMarker step){
        this.fragment=f;
        this.step = step;
    }
    @Override
    public void onClick(View view) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setEndStep(step);

        this.fragment.slideInRoute();
    }
}
