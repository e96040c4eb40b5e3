/*
 * Carries the events loaded for one launcher module; eventId and moduleId let each list take only
 * the reports meant for it.
 */
package com.alsadex.modules.eventslauncher;

import com.alsadex.models.ExternalEvent;

import java.util.List;

/** The events a launcher module lists. */
public class EventsLoadedEvent {

	public final long eventId;
	public final String moduleId;
	public final List<ExternalEvent> events;

	public EventsLoadedEvent(long eventId, String moduleId, List<ExternalEvent> events) {
		this.eventId = eventId;
		this.moduleId = moduleId;
		this.events = events;
	}
}
