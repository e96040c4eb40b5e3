/*
 * On click, toggles the map view between 3D and flat. It then reports the new state to the
 * fragment and records it in the activity's intent under "key_3d_current".
 */
package com.alsadex.modules.map.viewer;

import android.view.View;

class Mode3DClickListener  implements View.OnClickListener {
    final MapViewerFragment fragment;
    Mode3DClickListener(MapViewerFragment f){
        this.fragment=f;
    }
    @Override
    public void onClick(View view) {
        if (this.fragment.mapView.isMode3D()) {
            this.fragment.mapView.setMode3D(false);
        } else {
            this.fragment.mapView.setMode3D(true);
        }
        // The state is read back from the map view after the toggle, so the fragment and the
        // intent always match the view.
        this.fragment.setMap3dEnabled(this.fragment.mapView.isMode3D());
        this.fragment.getActivity().getIntent().putExtra("key_3d_current", this.fragment.mapView.isMode3D());
    }
}
