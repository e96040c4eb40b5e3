package com.alsadex.modules.weblinkbis;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsadex.lns.WebLinkBisModule;
import com.alsadex.models.WebLinkModule;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.modules.home.ModuleListAdapter;
import com.alsadex.modules.weblink.WebLinkLauncher;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

/**
 * The event's web links by name; a tap opens the page in the app.
 */
public class WebLinkBisModuleFragment extends GEBasicFragment<WebLinkBisModule, LnsAdapterFlags> implements AdapterView.OnItemClickListener {

	private ListView listView;

	@Override
	public int getLayoutId() {
		return R.layout.module_list;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), WebLinkBisModule.getModuleKey());
	}

	@Override
	protected WebLinkBisModule createDataModel() {
		return new WebLinkBisModule(getEventId());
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
		for (WebLinkModule link : getDataModel().getLinks()) {
			adapter.addItem(link.getName(), link.getUrl(), null, link);
		}
		listView.setAdapter(adapter);
		restoreListPosition(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WebLinkModule link = (WebLinkModule) parent.getItemAtPosition(position);
		WebLinkLauncher.open(getActivity(), getEventId(), link.getId());
	}
}
