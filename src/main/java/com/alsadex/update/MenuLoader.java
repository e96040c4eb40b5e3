/*
 * Provides the home-screen buttons of the current event from its database, sorted by priority.
 * getButtons rewrites events-launcher buttons whose launcher holds exactly one event so they open
 * that event directly. getTopButtons leaves out the QR code button on devices without a camera.
 * The constructor reads the current event's time zone once; reset drops the shared instance.
 */
package com.alsadex.update;

import android.os.Bundle;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.dao.HomeButtonDao;
import com.alsadex.dao.HomeTopButtonDao;
import com.alsadex.dao.InfoEventDao;
import com.alsadex.models.EventsLauncherModule;
import com.alsadex.models.ExternalEvent;
import com.alsadex.models.HomeButton;
import com.alsadex.models.HomeTopButton;
import com.alsadex.models.InfoEvent;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EventsModule;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.DateUtils;
import com.alsadex.utils.DeviceUtils;

import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class MenuLoader extends BaseModule {

	private static MenuLoader instance = null;

	private TimeZone timeZone;

	public static MenuLoader getInstance() {
		if (needsNewInstance(instance)) {
			synchronized (MenuLoader.class) {
				if (needsNewInstance(instance)) {
					instance = new MenuLoader();
				}
			}
		}
		return instance;
	}

	protected MenuLoader() {
		// unique fails if several rows share the id; when no InfoEvent exists, timeZone stays
		// null.
		InfoEvent infoEvent = Application.getInstance().getCurrentDaoSession().getInfoEventDao().queryBuilder()
				.where(InfoEventDao.Properties.Id.eq(Application.getInstance().getCurrentEventId())).unique();

		if (infoEvent != null) {
			// TimeZone.getTimeZone returns GMT for an unrecognized id rather than failing.
			timeZone = TimeZone.getTimeZone(infoEvent.getTimezone());
		}
	}

	@Override
	public String getModuleName() {
		return getMenuName();
	}

	public static String getMenuName() {
		return "menu";
	}

	public List<HomeButton> getButtons() {
		// The rewrites below change only these loaded objects in memory; nothing here saves them
		// back.
		List<HomeButton> buttons = Application.getInstance().getCurrentDaoSession().getHomeButtonDao()
				.queryBuilder().orderAsc(HomeButtonDao.Properties.Prio)
				.list();
		for (HomeButton homeButton : buttons) {
			// Only buttons pointing to the events launcher module are considered.
			if (EventsModule.getModuleKey().equals(homeButton.getModule())) {
				EventsModule module = new EventsModule(Application.getInstance().getCurrentEventId(),
						homeButton.getModuleId());
				EventsLauncherModule launcherModule = module.getLauncherModule();
				// A button whose launcher module is missing is logged and left unchanged.
				if (null == launcherModule) {
					Timber
							.e("Module EventsLauncherModule null");
					continue;
				}
				// a launcher holding a single event opens that event directly
				if (!BooleanUtils.isTrue(launcherModule.getAddCode())) {
					// Only one event triggers the rewrite; with two events the button keeps its
					// launcher module.
					if (module.getEventCount() == 1) {
						ExternalEvent generalEvent = module.getEvents()
								.get(0);
						// The button now targets the single event: event module key, event name as
						// title, no color filter and the event id as module id.
						homeButton.setModule(EventsModule.getEventModuleKey());
						homeButton.setTitle(generalEvent
								.getName());
						homeButton.setColorFilter(null);
						// The splash is put in the extras under key_img_splash only when
						// non-empty; otherwise the extras are left as they were.
						if (!TextUtils.isEmpty(generalEvent.getSplash())) {
							Bundle extra = new Bundle();
							extra.putString(
									"key_img_splash",
									generalEvent.getSplash());
							homeButton.setExtras(extra);
						}
						homeButton.setModuleId(String
								.valueOf(generalEvent
										.getEventId()));
						// A subtitle is set only when both dates exist and is formatted in the
						// event's own time zone, not the timeZone field.
						if ((null != generalEvent.getStart())
								&& (null != generalEvent.getEnd())) {
							homeButton.setSubtitle(DateUtils
									.formatPeriod(generalEvent
											.getStart(),
											generalEvent.getEnd(),
											TimeZone.getTimeZone(generalEvent.getTimezone())));
						}
					}
				}
			}
		}
		return buttons;
	}

	public List<HomeTopButton> getTopButtons() {
		HomeTopButtonDao homeTopButtonDao = Application.getInstance().getCurrentDaoSession().getHomeTopButtonDao();
		// Without a camera the button with module "qrcode" is left out.
		if (DeviceUtils.hasCamera(Application.getInstance())) {
			return homeTopButtonDao.queryBuilder().orderAsc(HomeTopButtonDao.Properties.Prio).list();
		}
		else {
			return homeTopButtonDao.queryBuilder().where(HomeTopButtonDao.Properties.Module.notEq("qrcode")).orderAsc(HomeTopButtonDao.Properties.Prio).list();
		}
	}

	public static void reset() {
		instance = null;
	}

	public HomeButton findButton(String module) {
		List<HomeButton> list = Application.getInstance().getCurrentDaoSession().getHomeButtonDao()
				.queryBuilder().where(HomeButtonDao.Properties.Module.eq(module))
				.list();
		// Returns the first match or null; no ordering is applied, so with several matches the
		// choice is not fixed.
		return (null != list) && (!list.isEmpty()) ? list.get(0) : null;
	}

	public HomeTopButton findTopButton(String module) {
		List<HomeTopButton> list = Application.getInstance().getCurrentDaoSession().getHomeTopButtonDao()
				.queryBuilder()
				.where(HomeTopButtonDao.Properties.Module.eq(module)).list();
		// Same first-match rule as findButton, applied to the top buttons.
		return (null != list) && (!list.isEmpty()) ? list.get(0) : null;
	}
}
