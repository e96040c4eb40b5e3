package com.alsadex.core.ui.style;

import com.alsadex.Application;
import com.alsadex.dao.DesignDao;
import com.alsadex.theme.style.LnsAdapterFlags;

/**
 * Style of one event's screens: its own design (the row with module id 0 and type 1).
 */
public class EventAdapterFlags extends LnsAdapterFlags {

	public EventAdapterFlags(long eventId) {
		this.eventId = eventId;
		this.design = Application.getInstance().getDaoSession(eventId).getDesignDao().queryBuilder()
				.where(DesignDao.Properties.Mod_id.eq(0), DesignDao.Properties.Type.eq(1)).unique();
	}
}
