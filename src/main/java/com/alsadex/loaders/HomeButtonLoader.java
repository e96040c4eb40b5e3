/*
 * Supplies the home buttons to a support-library loader: loadInBackground calls getHomeButtons,
 * which returns the list the MenuLoader singleton holds, so the result reflects MenuLoader's state
 * when the load runs.
 */
package com.alsadex.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.update.MenuLoader;
import com.alsadex.models.HomeButton;

import java.util.List;

public class HomeButtonLoader extends AsyncTaskLoader<List<HomeButton>> {
	private long eventId;

	public List<HomeButton> getHomeButtons() {
        return MenuLoader.getInstance().getButtons();
	}

	@Override
	public List<HomeButton> loadInBackground() {
		// Runs on the loader's worker thread.
		return getHomeButtons();
	}

	public HomeButtonLoader(Context context, long eventId) {
		super(context);
		this.eventId = eventId;
	}
}
