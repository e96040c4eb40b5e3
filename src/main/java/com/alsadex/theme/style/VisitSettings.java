/*
 * Keeps one visit-screen style per current event, rebuilt when the current event changes, with the
 * default style's design and the title of the "myvisit" home button.
 */
package com.alsadex.theme.style;

import com.alsadex.Application;
import com.alsadex.dao.HomeButtonDao;

/**
 * Style of the "my visit" screens: the event's design, titled by the module's home button.
 */
public class VisitSettings extends LnsAdapterFlags {

	private static VisitSettings instance = null;

	public static VisitSettings getInstance() {
		if (isNull(instance) || instance.eventId != Application.getInstance().getCurrentEventId()) {
			synchronized (VisitSettings.class) {
				if (isNull(instance) || instance.eventId != Application.getInstance().getCurrentEventId()) {
					instance = new VisitSettings();
				}
			}
		}
		return instance;
	}

	protected VisitSettings() {
		this.design = getDefaultStyle().design;
		// No limit is set here, so the query expects at most one "myvisit" button.
		this.homeButton = Application.getInstance().getCurrentDaoSession().getHomeButtonDao().queryBuilder()
				.where(HomeButtonDao.Properties.Module.eq("myvisit")).unique();
	}
}
