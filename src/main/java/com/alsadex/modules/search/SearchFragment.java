/*
 * Lists the event's entities that match a search text under headers with their module's name, and
 * opens an entity's details on tap. The query comes from the arguments under SearchManager.QUERY;
 * SearchModule holds the matches grouped by module, and addRows turns them into rows.
 */
package com.alsadex.modules.search;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alsadex.guri.UriCallback;
import com.alsadex.lns.SearchModule;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.modules.home.ModuleListAdapter;
import com.alsadex.modules.home.ModuleListFragment;
import com.alsadex.theme.style.LnsAdapterFlags;

import java.util.List;
import java.util.Map;

/**
 * The entities of the event matching the searched text (SearchManager.QUERY), under the name of
 * their module; a tap opens the entity's details.
 */
public class SearchFragment extends ModuleListFragment<SearchModule> {

	public static SearchFragment newInstance(Bundle args) {
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), SearchModule.getModuleKey());
	}

	@Override
	protected SearchModule createDataModel() {
		return new SearchModule(getEventId(), getSafeArguments().getString(SearchManager.QUERY));
	}

	@Override
	protected String getTitleKey() {
		// The searched text itself is the screen title.
		return getDataModel().getQuery();
	}

	@Override
	protected void addRows(ModuleListAdapter adapter) {
		// One header per module, then that module's entities; headers follow the map's iteration
		// order.
		for (Map.Entry<LnsModule, List<LnsEntity>> module : getDataModel().getResults().entrySet()) {
			adapter.addHeader(module.getKey().getName());
			for (LnsEntity entity : module.getValue()) {
				// The entity is the row's item, which onItemClick reads back through
				// getItemAtPosition.
				adapter.addItem(entity.getName(), entity.getDescription(), entity.getIcon(), entity);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The host activity must implement UriCallback; the details open for the entity's own
		// module and id.
		LnsEntity entity = (LnsEntity) parent.getItemAtPosition(position);
		((UriCallback) getActivity()).openLnsDetails(getEventId(), entity.getIdModule(), entity.getId());
	}
}
