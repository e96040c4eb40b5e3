package com.alsadex.modules.map.viewer;

import android.view.View;


/**
 * The Class ClearSelectionListener is called when a user clears a selection.
 */
class ClearSelectionListener implements View.OnClickListener {

    final MapViewerFragment fragment;
    ClearSelectionListener(MapViewerFragment f){
        this.fragment=f;
    }

    @Override
    public void onClick(View v) {
        // Both route endpoints are cleared along with the selection. The host activity must
        // implement MapViewerCallbacks.
        this.fragment.mapView.clearSelection();
        ((MapViewerCallbacks) this.fragment.getActivity()).setEndStep(null);
        ((MapViewerCallbacks) this.fragment.getActivity()).setStartStep(null);
    }
}
