/*
 * Supplies the credits screen for one event: load reads the single Credits row from that event's
 * database, and populate fills a CreditsFragment from it. When no row exists, built-in logo,
 * banner and text are shown instead. load must run before the getters or populate. Otherwise
 * credits is null, the getters return empty strings and black, and notFound is still false, so
 * populate shows those empty values.
 */
package com.alsadex.update;

import android.graphics.Color;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.Credits;
import com.alsadex.modules.credits.CreditsFragment;
import com.alsadex.lns.BaseModule;
import com.alsadex.utils.ColorParser;
import com.heidelberg.diabeteskongress.R;

public class CreditsInfo extends BaseModule {

	private Credits credits;

	private long eventId;

	private boolean notFound;

	public CreditsInfo(long eventId) {
		this.eventId = eventId;
		notFound = false;
	}

	public static String getModuleKey() {
		return "credits";
	}

	@Override
	public void load() {
		DaoSession daoSession = Application.getInstance().getDaoSession(eventId);
		// unique returns the single row or null when the table is empty; more than one row makes
		// it fail.
		credits = daoSession.getCreditsDao().queryBuilder().unique();
		if (credits == null) {
			notFound = true;
		}
	}

	public String getIcon() {
		return credits != null ? credits.getIcon() : "";
	}

	public String getText() {
		return credits != null ? credits.getText() : "";
	}

	public String getLink() {
		return credits != null ? credits.getLink() : "";
	}

	public String getBanner() {
		return credits != null ? credits.getBanner() : "";
	}

	public String getBannerLink() {
		return credits != null ? credits.getBannerLink() : "";
	}

	public int getBannerColor() {
		// Color.BLACK is passed as the fallback color and is also used when nothing is loaded.
		return credits != null ? ColorParser.parseColor(credits.getBannerColor(), Color.BLACK) : Color.BLACK;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	public void populate(CreditsFragment fragment) {
		// no stored credits: show the default logo, banner and text
		if (notFound) {
			fragment.setLogo(R.drawable.logo_vendor, "http://vendor.example");
			fragment.setBanner(R.drawable.powered_vendor, "http://vendor.example", Color.BLACK);
			fragment.setText(R.string.about_content);
		}
		else {
			// Values come from the loaded Credits row; a null field there is passed on as null.
			fragment.setLogoUrl(getIcon(), getLink());
			fragment.setBannerUrl(getBanner(), getBannerLink(), getBannerColor());
			fragment.setText(getText());
		}
	}

	@Override
	public String getModuleName() {
		return getModuleKey();
	}
}
