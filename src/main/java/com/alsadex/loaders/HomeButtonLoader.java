package com.alsadex.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.update.MenuLoader;
import com.alsadex.models.HomeButton;

import java.util.List;

public class HomeButtonLoader extends AsyncTaskLoader<Object> {
	private long eventId;

	public List<HomeButton> getHomeButtons() {
        return MenuLoader.getInstance().getButtons();
	}

	@Override
	public Object loadInBackground() {
		// Runs on the loader's worker thread; the result is typed Object, so receivers must cast
		// it to List<HomeButton>.
		return getHomeButtons();
	}

	public HomeButtonLoader(Context context, long eventId) {
		super(context);
		this.eventId = eventId;
	}
}
