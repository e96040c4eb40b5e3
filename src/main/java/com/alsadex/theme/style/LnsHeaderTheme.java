package com.alsadex.theme.style;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.common.ImageUtils;
import com.alsadex.dao.HomeButtonDao;

/**
 * Style of an LNS module's screens: the event's design, with the title and icon of the module's
 * home button; the header shows the icon's downloaded image.
 */
public class LnsHeaderTheme extends LnsAdapterFlags {

	public LnsHeaderTheme(String moduleId) {
		this.design = getDefaultStyle().design;
		this.homeButton = Application.getInstance().getCurrentDaoSession().getHomeButtonDao().queryBuilder()
				.where(HomeButtonDao.Properties.ModuleId.eq(moduleId)).limit(1).unique();
	}

	/**
	 * Url of the module's icon, or null.
	 */
	public String getIcon() {
		return homeButton != null ? homeButton.getIcon() : null;
	}

	/**
	 * Path of the module's downloaded header image, or null.
	 */
	public String getHeaderImageUrl() {
		return TextUtils.isEmpty(getIcon()) ? null : ImageUtils.getImagePath(getIcon());
	}

	public Drawable getHeaderDrawable() {
		return getHeaderBackground();
	}
}
