package com.alsadex.modules.map.viewer;

import android.view.View;

import com.alsadex.modules.map.gl.MapMarker;

/**
 * The Class SelectStepClickListener is called when a user selects a step as a
 * routing point for directions.
 */
class SelectStepClickListener implements View.OnClickListener{
    final MapViewerFragment fragment;
    private MapMarker step;
    public SelectStepClickListener(MapViewerFragment f,MapMarker step){
        this.fragment=f;
        this.step = step;
    }
    @Override
    public void onClick(View view) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setStartStep(step);
        this.fragment.slideInRoute();
    }
}
