/*
 * Lists the event's web links, each row with the link's name, its URL in the description slot and
 * no icon. A tap opens the link's page in the app through WebLinkLauncher.
 */
package com.alsadex.modules.weblinkbis;

import android.view.View;
import android.widget.AdapterView;

import com.alsadex.lns.WebLinkBisModule;
import com.alsadex.models.WebLinkModule;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.modules.home.ModuleListAdapter;
import com.alsadex.modules.home.ModuleListFragment;
import com.alsadex.modules.weblink.WebLinkLauncher;
import com.alsadex.theme.style.LnsAdapterFlags;

/**
 * The event's web links by name; a tap opens the page in the app.
 */
public class WebLinkBisModuleFragment extends ModuleListFragment<WebLinkBisModule> {

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), WebLinkBisModule.getModuleKey());
	}

	@Override
	protected WebLinkBisModule createDataModel() {
		return new WebLinkBisModule(getEventId());
	}

	@Override
	protected void addRows(ModuleListAdapter adapter) {
		for (WebLinkModule link : getDataModel().getLinks()) {
			// The link itself is the row's item, so onItemClick can read its id back.
			adapter.addItem(link.getName(), link.getUrl(), null, link);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WebLinkModule link = (WebLinkModule) parent.getItemAtPosition(position);
		// The link's id becomes the module id that WebLinkModuleFragment turns into a URL.
		WebLinkLauncher.open(getActivity(), getEventId(), link.getId());
	}
}
