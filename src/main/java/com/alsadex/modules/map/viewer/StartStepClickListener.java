package com.alsadex.modules.map.viewer;

import android.view.View;

import com.alsadex.modules.map.gl.MapMarker;

/**
 * The Class StartStepClickListener is called when a user selects a step as the
 * start for directions.
 */
class StartStepClickListener implements View.OnClickListener{
    final MapViewerFragment fragment;
    private MapMarker step;
    public StartStepClickListener(MapViewerFragment f,MapMarker step){
        this.fragment=f;
        this.step = step;
    }
    @Override
    public void onClick(View view) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setStartStep(step);
        this.fragment.slideInRoute();
    }
}
