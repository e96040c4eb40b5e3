package com.alsadex.modules.eventslauncher;

/** Adding an event by code has started. */
public class AddEventStartedEvent {

	public final long eventId;
	public final String moduleId;

	public AddEventStartedEvent(long eventId, String moduleId) {
		this.eventId = eventId;
		this.moduleId = moduleId;
	}
}
