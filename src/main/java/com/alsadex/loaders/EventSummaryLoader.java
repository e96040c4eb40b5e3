/*
 * Loads one event's summary off the main thread: loadInBackground delegates to getEventSummary,
 * which builds EventSummaryData for the stored eventId and packs its header and content into an
 * EventSummary.
 */
package com.alsadex.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.lns.EventSummaryData;

public class EventSummaryLoader extends AsyncTaskLoader<EventSummary> {
	private long eventId;

	public EventSummary getEventSummary() {
		EventSummaryData esd = new EventSummaryData(eventId);
		return new EventSummary(esd.getSummaryHeader(), esd.getSummaryContent());
	}

	@Override
	public EventSummary loadInBackground() {
		return getEventSummary();
	}

	public EventSummaryLoader(Context context, long eventId) {
		super(context);
		this.eventId = eventId;
	}
}
