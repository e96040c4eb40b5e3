/*
 * Turns the entity cursor for LnsListFragment into either a details screen or a list. When the
 * result has exactly one row and no search text is set, that entity opens directly. Otherwise the
 * cursor is swapped into an existing EntityAdapter, or a new adapter is built and faded in. After
 * that the list builder, section headers and click handler are applied on every result. The class
 * shares the fragment's adapter, listView, currentSort and searchQuery fields with
 * CategoryLoaderCallbacks and the fragment.
 */
package com.alsadex.modules.lns.list;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.alsadex.Application;
import com.alsadex.common.adapters.ReleasableAdapter;
import com.alsadex.lns.LnsRepository;
import com.alsadex.theme.style.LnsHeaderTheme;
import com.alsadex.models.LnsCategory;
import com.alsadex.modules.lns.list.adapters.EntityAdapter;
import com.alsadex.modules.lns.list.adapters.EntityListBuilder;
import com.alsadex.modules.lns.list.loader.LnsEntityCursorLoader;

class EntityLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final LnsListFragment owner;

    EntityLoaderCallbacks(LnsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showEntities(loader, data);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // currentSort is read when the loader is created. A sort chosen from the menu therefore
        // takes effect through the restartLoaders call that follows the choice.
        return new LnsEntityCursorLoader(owner.getActivity(),
                owner.getEventId(), args.getString(LnsListFragment.BUNDLE_MODULE_ID), args.getString(LnsListFragment.BUNDLE_SEARCH_QUERY), args.getString(LnsListFragment.BUNDLE_CATEGORY_ID),
                (LnsCategory) args.getParcelable(LnsListFragment.BUNDLE_CATEGORY_ITEM), args.getBoolean(LnsListFragment.BUNDLE_ONLY_MY_VISIT), 
                args.getBoolean(LnsListFragment.BUNDLE_ONLY_HIGHLIGHT), owner.currentSort, args.getBoolean(LnsListFragment.BUNDLE_WHATS_NOW), owner.getModule().getLnsSettings()
        );
    }

    public void showEntities(Loader<Cursor> loader, Cursor data) {
        // The cast holds because onCreateLoader always returns an LnsEntityCursorLoader.
        LnsEntityCursorLoader l = (LnsEntityCursorLoader) loader;

        // Exactly one row and no search text opens that entity directly. moveToFirst positions the
        // cursor for openEntityDetails; a list keeps its cursor before the first row.
        if (data != null && data.getCount() == 1 && TextUtils.isEmpty(l.getSearchText()) && data.moveToFirst()) {
            // single entity
            owner.openSingleEntity(data);
        } else {
            // unwrapping adapter
            StickyListHeadersAdapter wrappedAdapter = owner.listView.getWrappedAdapter();

            // After this, owner.adapter is the list's adapter whenever that adapter is a
            // ReleasableAdapter, so the identity test further down reflects what is actually
            // attached.
            if (wrappedAdapter instanceof ReleasableAdapter) {
                owner.adapter = (ReleasableAdapter) wrappedAdapter;
            }

            // An existing EntityAdapter receives the new cursor together with the current search
            // query, and the list's adapter stays the same object.
            if (owner.adapter != null && owner.adapter instanceof EntityAdapter) {
                // if adapter already exists, it keeps alive
                ((EntityAdapter) owner.adapter).swapCursor(data, owner.searchQuery);
            } else {
                // The new adapter is faded in from zero alpha, here or in onAnimationEnd.
                owner.listView.setAlpha(0f);

                // The fragment is handed to the adapter only when my visit is enabled.
                LnsListFragment imageClickListener = l.isVisitEnabled() ? owner : null;
                // Application preferences and the module's highlights-first setting are also
                // handed to the adapter.
                owner.adapter = new EntityAdapter(owner.getActivity(), data, (LnsHeaderTheme) owner.getPresenter(), imageClickListener, Application.getInstance().getPreferences(), owner.getModule().areHighlightsFirst());

                // specific scheduler ui
                if ("scheduler".equals(owner.getModule().getType()) && owner.currentSort != null && owner.currentSort.getType().equals("date")) {
                    // Only a newly built adapter in a scheduler module sorted by date jumps to the
                    // current time. A cursor swapped into an existing adapter keeps its scroll
                    // position.
                    scrollToNow(data);
                }
            }

            // Whichever branch ran above, owner.adapter is an EntityAdapter from here on, so the
            // casts to EntityAdapter that follow hold. The adapter is attached and the menu
            // rebuilt only when it changed. While an animation runs, onAnimationEnd attaches it
            // instead.
            if (wrappedAdapter != owner.adapter) {
                if (owner.isAnimationFinished()) {
                    ObjectAnimator.ofFloat(owner.listView, "alpha", 1f)
                        .setDuration(220l)
                        .start();

                    owner.listView.setAdapter(owner.adapter);
                    owner.listView.setEmptyView(owner.emptyView);
                }
                
                // invalidate Options Menu
                owner.getActivity().invalidateOptionsMenu();
            }

            ((EntityAdapter) owner.adapter).setListBuilder(EntityListBuilder.build(owner.currentSort, Application.getInstance().getPreferences(), (LnsRepository) owner.getDataModel(), owner.getModule()));
            ((EntityAdapter) owner.adapter).setSectionsEnabled(owner.currentSort == null || !"news".equals(owner.getModule().getType()) || !"date".equals(owner.currentSort.getType()));

            // Replaces any category click listener left from an earlier category result.
            owner.listView.setOnItemClickListener(new EntityItemClickListener(owner));

            owner.trackView();
        }
    }

    /**
     * Selects the first row whose date lies after the current time. It walks forward from the
     * cursor's position, which is before the first row for a freshly loaded list, so i is the row
     * index. Example: dates in the past, the past and the future give selection 2. If no row is
     * later than now, nothing is selected and the cursor ends after the last row.
     */
    private void scrollToNow(Cursor data) {
        // getting now
        long now = System.currentTimeMillis();
        
        // scrolling through data to find first item upper "now"
        int i = 0;
        while (data.moveToNext()) {
            if (LnsCursorReader.getDate(data).getTime() > now) {
                owner.listView.setSelection(i);
                break;
            }
            i++;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader is reset, its cursor is taken out of the adapter and the adapter's data
        // is cleared.
        if (owner.adapter != null) {
            if (owner.adapter instanceof EntityAdapter) {
                ((EntityAdapter) owner.adapter).swapCursor(null, null);
            }

            if (owner.adapter instanceof ReleasableAdapter) {
                ((ReleasableAdapter) owner.adapter).swapData(null, null);
            }
        }
    }
}
