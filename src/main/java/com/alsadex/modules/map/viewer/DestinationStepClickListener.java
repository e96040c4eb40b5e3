package com.alsadex.modules.map.viewer;

import android.view.View;

import com.alsadex.modules.map.gl.MapMarker;

/**
 * The Class DestinationStepClickListener is called when a user selects a step as the
 * destination for directions.
 */
class DestinationStepClickListener implements View.OnClickListener{
    final MapViewerFragment fragment;
    private MapMarker step;
    public DestinationStepClickListener(MapViewerFragment f,MapMarker step){
        this.fragment=f;
        this.step = step;
    }
    @Override
    public void onClick(View view) {
        ((MapViewerCallbacks)this.fragment.getActivity()).setEndStep(step);

        this.fragment.slideInRoute();
    }
}
