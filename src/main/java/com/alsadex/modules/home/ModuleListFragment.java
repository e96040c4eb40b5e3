package com.alsadex.modules.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsadex.lns.BaseModule;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

/**
 * A module's content as one list of ModuleListAdapter rows; each subclass adds the rows of its
 * loaded module and opens the item of a tapped row.
 */
public abstract class ModuleListFragment<T extends BaseModule> extends GEBasicFragment<T, LnsAdapterFlags> implements AdapterView.OnItemClickListener {

	private ListView listView;

	@Override
	public int getLayoutId() {
		return R.layout.module_list;
	}

	@Override
	protected void bindViews(View parent) {
		super.bindViews(parent);
		listView = (ListView) parent.findViewById(R.id.module_list);
		listView.setEmptyView(parent.findViewById(R.id.module_list_empty));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected AdapterView getAdapterView() {
		return listView;
	}

	@Override
	protected void onLoadResult(Object data) {
		super.onLoadResult(data);
		ModuleListAdapter adapter = new ModuleListAdapter(getActivity());
		addRows(adapter);
		listView.setAdapter(adapter);
		restoreListPosition(listView);
	}

	/** Adds the rows of the loaded module (getDataModel()). */
	protected abstract void addRows(ModuleListAdapter adapter);
}
