/*
 * Supplies the top-row home buttons to a support-library loader: loadInBackground calls
 * getHomeTopButtons, which returns the list the MenuLoader singleton holds, so the result reflects
 * MenuLoader's state when the load runs.
 */
package com.alsadex.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.update.MenuLoader;
import com.alsadex.models.HomeTopButton;

import java.util.List;

public class HomeTopButtonLoader extends AsyncTaskLoader<List<HomeTopButton>> {
	private long eventId;

	public List<HomeTopButton> getHomeTopButtons() {
        return MenuLoader.getInstance().getTopButtons();
	}

	@Override
	public List<HomeTopButton> loadInBackground() {
		// Runs on the loader's worker thread.
		return getHomeTopButtons();
	}

	public HomeTopButtonLoader(Context context, long eventId) {
		super(context);
		this.eventId = eventId;
	}
}
