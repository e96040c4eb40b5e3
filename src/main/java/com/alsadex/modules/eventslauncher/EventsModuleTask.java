package com.alsadex.modules.eventslauncher;

import com.alsadex.lns.EventsModule;

/** A job on an events launcher module, run off the UI thread; it reports through the EventBus. */
public abstract class EventsModuleTask {

	private final EventsModule module;

	public EventsModuleTask(EventsModule module) {
		this.module = module;
	}

	public EventsModule getModule() {
		return module;
	}

	public long getEventId() {
		return module.getEventId();
	}

	public String getModuleId() {
		return module.getModuleId();
	}
}
