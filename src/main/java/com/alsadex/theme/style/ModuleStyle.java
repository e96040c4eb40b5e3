/*
 * Style tied to one module instance. It looks up, in the current event database, the home button
 * whose module is the events module key and whose module id matches the given id. Each
 * construction queries afresh; no instance is shared.
 */
package com.alsadex.theme.style;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.HomeButtonDao;
import com.alsadex.lns.EventsModule;

public class ModuleStyle extends LnsAdapterFlags {

	private String moduleId;

	public ModuleStyle(String moduleId) {
		this.moduleId = moduleId;
		final DaoSession daoSession = Application.getInstance().getCurrentDaoSession();
		final HomeButtonDao homeButtonDao = daoSession.getHomeButtonDao();
		// unique() leaves homeButton null when no button matches and throws when several do.
		this.homeButton = homeButtonDao.queryBuilder().where(HomeButtonDao.Properties.Module.eq(EventsModule.getModuleKey()), HomeButtonDao.Properties.ModuleId.eq(this.moduleId)).unique();
	}
}
