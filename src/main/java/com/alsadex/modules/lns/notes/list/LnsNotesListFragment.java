/*
 * Shows the notes list for one module and opens a note's details when a row is tapped. getInstance
 * stores the module id in the fragment arguments. On refresh the fragment queries the repository
 * for the module's entity cursor and keeps it in a field. onLoadResult then wraps that cursor in
 * an LnsNotesCursorAdapter and binds it, with its empty view, to the list, so refreshDataModel
 * must run before onLoadResult.
 */
package com.alsadex.modules.lns.notes.list;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsEntity;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.lns.base.GELnsBasicFragment;
import com.alsadex.modules.lns.notes.details.LnsNotesDetailsFragment;
import com.heidelberg.diabeteskongress.R;

public class LnsNotesListFragment extends GELnsBasicFragment implements AdapterView
        .OnItemClickListener {

    //Argument is moduleId
    public static LnsNotesListFragment getInstance(String moduleId) {
        final LnsNotesListFragment fragment = new LnsNotesListFragment();

        Bundle b = new Bundle();
        // Kept in the arguments Bundle, which Android restores when the fragment is recreated.
        b.putString("key_lns_module_id", moduleId);
        fragment.setArguments(b);

        return fragment;
    }

    private ListAdapter mListAdapter;
    private ListView mListView;
    private View mEmptyView;

    /**
     * Cursor set by refreshDataModel and handed to the adapter in onLoadResult; it is null until
     * the first refresh.
     */
    private Cursor c;

    /**
     * Each of these false flags opts this fragment out of a base fragment behaviour: retained
     * instance, root status, action bar and custom background.
     */
    @Override
    protected boolean shouldRetainInstance() {
        return false;
    }

    @Override
    protected boolean isRootFragment() {
        return false;
    }

    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    protected boolean hasCustomBackground() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lns_list_sticky_layout;
    }

    @Override
    protected void bindViews(final View pView) {
        super.bindViews(pView);
        mListView = (ListView) pView.findViewById(R.id.listView_list);
        mEmptyView = pView.findViewById(android.R.id.empty);
    }

    @Override
    protected Object refreshDataModel() {
        // The cast requires getDataModel to return an LnsRepository; the cursor is kept aside
        // while the base class produces the value passed to onLoadResult.
        c = ((LnsRepository) getDataModel()).queryEntityCursor(getModuleId());
        return super.refreshDataModel();
    }

    @Override
    protected void onLoadResult(final Object pData) {
        // A new adapter is built on every load result, so each refresh rebinds the list to the
        // cursor from the latest query.
        mListAdapter = new LnsNotesCursorAdapter(getActivity(),
                c,
                Application.getInstance().getDaoSession(getEventId()).getLnsEntityDao(),
                getModule().areHighlightsFirst());
        mListView.setAdapter(mListAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);

        super.onLoadResult(pData);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cursor adapter's item is its cursor moved to the tapped row, so reading at offset 0
        // yields that row's entity.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        LnsEntity e = Application.getInstance().getCurrentDaoSession().getLnsEntityDao().readEntity(c, 0);

        // The details screen is opened by the entity's module id and id and pushed with the tag
        // lns_notes_details; the cast requires the host activity to be a GEMainActivity.
        LnsNotesDetailsFragment notesDetailsFragment = LnsNotesDetailsFragment.newInstance(e.getIdModule(), e.getId());
        ((GEMainActivity) getActivity()).pushFragment(notesDetailsFragment, "lns_notes_details");
    }
}
