/*
 * Loads info events in the background, either the full list or a list filtered by the current
 * query. Only the unfiltered result is kept in cachedEvents. onStartLoading hands back that cache
 * directly when there is no query and the cache is non-empty; otherwise it forces a background
 * load.
 */
package com.alsadex.modules.eventslauncher;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.alsadex.common.events.errors.ErrorMessageEvent;
import com.alsadex.exceptions.BadgeException;
import de.greenrobot.event.EventBus;
import com.alsadex.update.EventListLoader;
import com.alsadex.models.InfoEvent;

import java.util.List;

public class InfoEventsLoader extends AsyncTaskLoader<List<InfoEvent>> {

	private String query;
	private List<InfoEvent> filteredEvents;
	private List<InfoEvent> cachedEvents;
	
	public InfoEventsLoader(Context context){
		super(context);
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	protected void onStartLoading() {
		// An empty cached list is not reused, so an empty unfiltered result is fetched again on
		// every start.
		if (TextUtils.isEmpty(query) && cachedEvents != null && !cachedEvents.isEmpty()) {
			deliverResult(cachedEvents);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<InfoEvent> loadInBackground() {
		return loadEvents();
	}
	
    /**
     * On BadgeException the error message is posted on the default EventBus and null is returned,
     * leaving the cached and filtered lists unchanged.
     */
    public List<InfoEvent> loadEvents() {
        List<InfoEvent> result = null;
        try {
            if(TextUtils.isEmpty(query)) {
                cachedEvents = EventListLoader.getInstance().getEvents();
                result = cachedEvents;
            }else {
                filteredEvents = EventListLoader.getInstance().getFilteredEvents(query);
                result = filteredEvents;
            }
        } catch (BadgeException e) {
        	EventBus.getDefault().post(new ErrorMessageEvent(e.getMessage()));
		}
        return result;
    }

}
