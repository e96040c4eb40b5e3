/*
 * Keeps one shared networking style per current event, built anew once the current event changes,
 * titled by the event's first home button of the networking module key.
 */
package com.alsadex.logic.design.modules;

import com.alsadex.Application;
import com.alsadex.core.ui.style.EventAdapterFlags;
import com.alsadex.dao.HomeButtonDao;
import com.alsadex.lns.EncounterStore;

/**
 * Style of the networking screens (business cards): the event's design, titled by the networking
 * home button.
 */
public class EncounterDetailsDesign extends EventAdapterFlags {

	private static EncounterDetailsDesign instance = null;

	public static EncounterDetailsDesign getInstance() {
		if (isNull(instance) || instance.eventId != Application.getInstance().getCurrentEventId()) {
			synchronized (EncounterDetailsDesign.class) {
				// Checked again under the lock, so threads racing on an event switch keep one
				// instance.
				if (isNull(instance) || instance.eventId != Application.getInstance().getCurrentEventId()) {
					instance = new EncounterDetailsDesign();
				}
			}
		}
		return instance;
	}

	protected EncounterDetailsDesign() {
		super(Application.getInstance().getCurrentEventId());
		// homeButton is null when no button has that key.
		this.homeButton = Application.getInstance().getCurrentDaoSession().getHomeButtonDao().queryBuilder()
				.where(HomeButtonDao.Properties.Module.eq(EncounterStore.getModuleKey())).limit(1).unique();
	}
}
