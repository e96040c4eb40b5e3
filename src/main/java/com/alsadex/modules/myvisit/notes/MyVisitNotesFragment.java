/*
 * Lists each module whose entities have notes, as the module's name above an embedded notes list
 * fragment. refreshDataModel loads those modules into a field and returns null. onLoadResult reads
 * that field rather than its argument: it toggles the empty view, then builds one title and one
 * child fragment container per module.
 */
package com.alsadex.modules.myvisit.notes;

import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.lns.LnsRepository;
import com.alsadex.lns.MyVisitModule;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.lns.notes.list.LnsNotesListFragment;
import com.alsadex.theme.style.VisitSettings;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

/**
 * My notes: for each module having entities with notes, its title and the list of those entities.
 */
public class MyVisitNotesFragment extends GEBasicFragment<MyVisitModule, VisitSettings> {

    private LinearLayout container;
    private View emptyView;
    private List<LnsModule> modules;

    @Override
    protected VisitSettings createPresenter() {
        return VisitSettings.getInstance();
    }

    @Override
    protected MyVisitModule createDataModel() {
        return MyVisitModule.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_visit_notes_layout;
    }

    @Override
    protected String getTitleKey() {
        return getString(R.string.notes);
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);
        container = (LinearLayout) parent.findViewById(R.id.notes_container);
        emptyView = parent.findViewById(android.R.id.empty);
    }

    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        // The query result lives in the field, so it stays visible to onLoadResult however the
        // base class treats the returned value.
        modules = new LnsRepository(getEventId(), null).getModulesWithNotes();
        return null;
    }

    @Override
    protected void onLoadResult(Object data) {
        emptyView.setVisibility(modules == null || modules.isEmpty() ? View.VISIBLE : View.GONE);
        // Rows are built only while the container is still empty, so a later load result does not
        // add every module a second time; the empty view is still updated on each load.
        if (modules != null && container.getChildCount() == 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (LnsModule module : modules) {
                TextView titleView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_separator, container, false);
                titleView.setText(module.getName());
                container.addView(titleView);
                FrameLayout listContainer = new FrameLayout(getActivity());
                // Each container needs its own generated id, because the transaction attaches each
                // child fragment by container id.
                listContainer.setId(View.generateViewId());
                // A height of 0 with weight 1 splits the space left over equally among the module
                // lists.
                container.addView(listContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                transaction.add(listContainer.getId(), LnsNotesListFragment.getInstance(module.getId()));
            }
            // All child fragments go in one commit, made once every container is already in the
            // layout.
            transaction.commit();
        }
        super.onLoadResult(data);
    }
}
