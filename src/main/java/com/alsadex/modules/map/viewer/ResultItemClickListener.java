package com.alsadex.modules.map.viewer;

import android.view.View;
import android.widget.AdapterView;

import com.alsadex.remote.dispatch.LnsDispatcher;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.Plan;

/**
 * The Class ResultItemClickListener is called when a search result item has been touched.
 * It handles the header items as well as the search results.
 */
class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final MapViewerFragment fragment;

    ResultItemClickListener(MapViewerFragment f){
        this.fragment=f;
    }
    /**
     * Called when a view has been clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the AdapterView rather than the adapter, so the position
        // matches what the list shows.
        Object selectedItem = parent.getItemAtPosition(position);
        // Plans open in the map viewer, and LNS entities are dispatched by id. Any other item type
        // is ignored.
        if(selectedItem instanceof Plan){
            ((MapViewerCallbacks)this.fragment.getActivity()).openMap(this.fragment.getDispatchModuleId(),((Plan)selectedItem).getId());

        }else if(selectedItem instanceof  LnsEntity){
            LnsEntity lns = (LnsEntity)selectedItem;
            LnsDispatcher dispatchLns = new LnsDispatcher(this.fragment.getActivity(), this.fragment.getEventId());
            dispatchLns.open(lns.getId());
        }
    }

}
