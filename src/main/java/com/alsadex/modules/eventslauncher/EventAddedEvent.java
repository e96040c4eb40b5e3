package com.alsadex.modules.eventslauncher;

import com.alsadex.models.ExternalEvent;

/** An event was added to the launcher by its code. */
public class EventAddedEvent {

	public final long eventId;
	public final String moduleId;
	public final ExternalEvent event;

	public EventAddedEvent(long eventId, String moduleId, ExternalEvent event) {
		this.eventId = eventId;
		this.moduleId = moduleId;
		this.event = event;
	}
}
