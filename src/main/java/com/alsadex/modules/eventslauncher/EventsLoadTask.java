/*
 * When run, posts the module's current event list on the default EventBus, tagged with the event
 * and module ids.
 */
package com.alsadex.modules.eventslauncher;

import de.greenrobot.event.EventBus;
import com.alsadex.lns.EventsModule;

public class EventsLoadTask extends EventsModuleTask implements Runnable{

	public EventsLoadTask(EventsModule module) {
		super(module);
	}

	@Override
	public void run() {
		EventBus.getDefault().post(new EventsLoadedEvent(getEventId(), getModuleId(), getModule().getEvents()));
	}
}
