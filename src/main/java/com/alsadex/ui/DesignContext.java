package com.alsadex.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.alsadex.Application;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.dao.DaoSession;
import de.greenrobot.event.EventBus;
import com.alsadex.models.Design;
import com.alsadex.models.MenuTemplate;

/**
 * Context wrapper that answers resource lookups from one event's design. It registers itself on
 * the default EventBus and reloads when that event's design changes; its activity unregisters it
 * when destroyed.
 */
public class DesignContext extends ContextWrapper {

	private Context baseContext;

	private DesignResources resources;

	// handle design change for this event
	private long eventId;

	public DesignContext(Context baseContext) {
		super(baseContext);
		this.baseContext = baseContext;
		// Starts with event 0 and an empty design, so resources are never null before setEventId
		// runs.
		resources = new DesignResources(baseContext.getResources(), 0,
				DesignResourceProvider.forDesign(null, null));
		EventBus.getDefault()
				.register(this);
	}

	@Override
	public Resources getResources() {
		return resources == null ? baseContext.getResources() : resources;
	}

	public void setEventId(long eventId) {
		// Reloads only when the event differs, so repeated calls with the same id do no database
		// work.
		if (resources == null || resources.getEventId() != eventId) {
			loadDesign(eventId);
		}
	}

	private void loadDesign(long eventId) {

		this.eventId = eventId;

		// Ids of 0 or below mean no event and get the empty design.
		if (eventId > 0) {
			DaoSession session = Application.getInstance()
					.getDaoSession(eventId);
			// greenDAO's unique() returns null when no row exists, and that null falls through to
			// the defaults.
			Design design = session.getDesignDao()
					.queryBuilder()
					.unique();
			MenuTemplate menuTemplate = session.getMenuTemplateDao()
					.queryBuilder()
					.unique();
			resources.setDesign(eventId,
					DesignResourceProvider.forDesign(design, menuTemplate));
		} else {
			resources.setDesign(0,
					DesignResourceProvider.forDesign(null, null));
		}
	}

	/**
	 * EventBus calls this on the main thread. Events for other ids are ignored.
	 */
	public void onEventMainThread(DesignEvent event) {
		if (event.getEventId() == eventId) {
			loadDesign(eventId);
		}
	}
}
