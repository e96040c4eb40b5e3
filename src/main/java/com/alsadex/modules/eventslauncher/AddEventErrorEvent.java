package com.alsadex.modules.eventslauncher;

/** Adding an event by code failed; the message says why. */
public class AddEventErrorEvent {

	public final long eventId;
	public final String moduleId;
	public final String message;

	public AddEventErrorEvent(long eventId, String moduleId, String message) {
		this.eventId = eventId;
		this.moduleId = moduleId;
		this.message = message;
	}
}
