/*
 * Fills an LnsListFragment from a loaded category list, choosing among three cases. A null or
 * empty list makes the fragment reload as an entity list. A single category is opened directly by
 * writing it into the fragment's arguments and restarting the loaders. Two or more categories are
 * shown through a CategoryAdapter. The class reads and writes the fragment's listView, adapter and
 * emptyView fields, which EntityLoaderCallbacks and the fragment itself also use.
 */
package com.alsadex.modules.lns.list;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.alsadex.common.adapters.ReleasableAdapter;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.modules.lns.list.adapters.CategoryAdapter;
import com.alsadex.modules.lns.list.loader.CategoryListLoader;

import java.util.List;

class CategoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<LnsCategory>> {

    final LnsListFragment owner;

    CategoryLoaderCallbacks(LnsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadFinished(Loader<List<LnsCategory>> loader, List<LnsCategory> data) {
        showCategories(loader, data);
    }
    
    @Override
    public Loader<List<LnsCategory>> onCreateLoader(int id, Bundle args) {
        // The loader is built from the bundle that restartLoaders assembles, so args is never null
        // on this path. The module id, category id, category and field flag all come from that
        // bundle.
        return new CategoryListLoader(owner.getActivity(), owner.getEventId(), args
                .getString(LnsListFragment.BUNDLE_MODULE_ID), args.getString(LnsListFragment.BUNDLE_CATEGORY_ID), (LnsCategory) args
                .getParcelable(LnsListFragment.BUNDLE_CATEGORY_ITEM),
                args.getBoolean(LnsListFragment.BUNDLE_CATEGORY_WITH_FDID));
    }

    public void showCategories(Loader<List<LnsCategory>> loader, List<LnsCategory> data) {
        // The empty case is checked first. KEY_ALL set to true always sends the next
        // restartLoaders call to the entity loader, whatever the category type is.
        if (owner.isCategoryListEmpty(data)) {
            // reloading entities
            Bundle args = owner.getArguments();
            args.putBoolean(LnsListFragment.KEY_ALL, true);
            owner.restartLoaders();
        } else if (owner.hasSingleCategory(data)) {
            // case only one category
            // display its contents directly

            Bundle args = owner.getArguments();
            // KEY_CATEGORY takes precedence over KEY_CATEGORY_ID in restartLoaders. With KEY_ALL
            // false, the loader for the next level is decided by that category's type, so the
            // single child's contents load without showing a one-row list.
            args.putParcelable(LnsListFragment.KEY_CATEGORY, data.get(0));
            args.putString(LnsListFragment.KEY_CATEGORY_ID, data.get(0).getId());
            args.putBoolean(LnsListFragment.KEY_ALL, false);

            // restart with new args
            owner.restartLoaders();
        } else {
            // same adapter type, update it
            StickyListHeadersAdapter wrappedAdapter = owner.listView.getWrappedAdapter();

            // Adopts whatever ReleasableAdapter the list currently shows. After this, the identity
            // check below only fails when the list shows some other kind of adapter.
            if (wrappedAdapter instanceof ReleasableAdapter) {
                owner.adapter = wrappedAdapter;
            }

            // A fresh CategoryAdapter is built when there is no adapter, when the list shows a
            // different one, or when the current one is an entity adapter. Otherwise the new
            // categories are swapped into the existing adapter.
            if (owner.adapter == null || wrappedAdapter != owner.adapter || !(owner.adapter instanceof CategoryAdapter)) {
                // The list stays invisible until the fade-in starts, either here or in the
                // fragment's onAnimationEnd.
                owner.listView.setAlpha(0f);

                owner.adapter = new CategoryAdapter(owner.getActivity(), data, owner.getPresenter(), (LnsRepository) owner.getDataModel(), owner.getModule().getLnsSettings());

                // While the fragment's own animation is still running, the adapter is only stored.
                // onAnimationEnd attaches it later, because by then it differs from the wrapped
                // adapter.
                if (owner.isAnimationFinished()) {
                    ObjectAnimator.ofFloat(owner.listView, "alpha", 1f)
                        .setDuration(220l)
                        .start();

                    owner.listView.setAdapter(owner.adapter);
                    owner.listView.setEmptyView(owner.emptyView);
                }

            } else {
                ((CategoryAdapter) owner.adapter).swapData(data, null);
            }

            // Installed on every result, so clicks always go to the category handler even if an
            // entity list was shown before.
            owner.listView.setOnItemClickListener(new CategoryItemClickListener(owner));

            // The options menu is rebuilt, and onCreateOptionsMenu adds search and sort only for
            // an EntityAdapter, so a category list shows neither.
            owner.getActivity().invalidateOptionsMenu();
            owner.trackView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LnsCategory>> loader) {
    }
}
