/*
 * Lists the event's stored business cards and opens the details of a tapped one. refreshDataModel
 * asks the EncounterStore for its encounters and returns the list as the data for onLoadResult.
 * onLoadResult wraps that list in an ArrayAdapter whose rows show the name as title and either the
 * own-card label or the company as subtitle, colored by the design presenter. A tap pushes the
 * encounter details fragment for that encounter's id.
 */
package com.alsadex.modules.networking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.logic.design.modules.EncounterDetailsDesign;
import com.alsadex.models.Encounter;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.networking.encounters.details.EncounterDetailsFragment;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

/**
 * The networking home: the business cards kept in this event (EncounterStore), the user's own card
 * first. A tap shows the card.
 */
public class NetworkingFragment extends GEBasicFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    @Override
    protected LnsAdapterFlags createPresenter() {
        return EncounterDetailsDesign.getInstance();
    }

    @Override
    protected BaseModule createDataModel() {
        return EncounterStore.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.module_networking;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        listView = (ListView) rootView.findViewById(R.id.listview_encounters);
        // The ListView shows this empty view by itself whenever the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        // The returned list is the data that onLoadResult receives; the cast relies on
        // createDataModel returning the EncounterStore.
        return ((EncounterStore) getDataModel()).getEncounters();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadResult(Object data) {
        // Read once here and captured by the adapter below to color every row.
        final LnsAdapterFlags style = (LnsAdapterFlags) getPresenter();
        // The base adapter fills text1 with each encounter's toString, and getView then overwrites
        // it with the name.
        listView.setAdapter(new ArrayAdapter<Encounter>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, (List<Encounter>) data) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Encounter encounter = getItem(position);
                TextView title = (TextView) view.findViewById(android.R.id.text1);
                TextView subtitle = (TextView) view.findViewById(android.R.id.text2);
                title.setText(encounter.getName());
                title.setTextColor(style.getTextColor());
                // Boolean.TRUE.equals treats a null flag as not the user's own card, so no
                // unboxing of a null Boolean takes place.
                subtitle.setText(Boolean.TRUE.equals(encounter.getMyCarte()) ? getString(R.string.networking_my_card) : encounter.getCompany());
                subtitle.setTextColor(style.getSubtitleColor());
                return view;
            }
        });
        super.onLoadResult(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's Encounter for the tapped row, whose id selects
        // the details to show.
        Encounter encounter = (Encounter) parent.getItemAtPosition(position);
        ((GEMainActivity) getActivity()).pushFragment(EncounterDetailsFragment.newInstanceForId(encounter.getId()), "encounter");
    }
}
