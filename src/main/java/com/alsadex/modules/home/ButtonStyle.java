package com.alsadex.modules.home;

import com.alsadex.core.ui.style.EventAdapterFlags;
import com.alsadex.lns.ButtonModule;

/**
 * The style of a module's screen: the event's design, titled as the module's home button.
 */
public class ButtonStyle extends EventAdapterFlags {

	public ButtonStyle(long eventId, String module) {
		super(eventId);
		ButtonModule buttonModule = new ButtonModule(eventId, module, null);
		buttonModule.load();
		this.homeButton = buttonModule.getButton();
	}
}
