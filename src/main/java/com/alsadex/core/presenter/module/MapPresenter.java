package com.alsadex.core.presenter.module;

import com.alsadex.Application;
import com.alsadex.core.ui.style.EventAdapterFlags;
import com.alsadex.dao.HomeButtonDao;
import com.alsadex.lns.MapModule;

/**
 * Style of a map module's screens: the event's design, titled by the module's home button.
 */
public class MapPresenter extends EventAdapterFlags {

	public MapPresenter(String dispatchModuleId) {
		super(Application.getInstance().getCurrentEventId());
		this.homeButton = Application.getInstance().getCurrentDaoSession().getHomeButtonDao().queryBuilder()
				.where(HomeButtonDao.Properties.Module.eq(MapModule.getModuleKey()),
						HomeButtonDao.Properties.ModuleId.eq(dispatchModuleId)).limit(1).unique();
	}
}
