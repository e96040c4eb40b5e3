/*
 * Shared style for the configuration screen, built from the current event's database. The
 * constructor records the current event id and context. It loads the design row with module id 19
 * and type 1, and the home button whose module is "confi". If no design row is found, the default
 * style becomes the fallback. Each style getter then answers from that fallback; with a design
 * row, the inherited, design-based values answer instead.
 */
package com.alsadex.theme.style;

import android.graphics.drawable.Drawable;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.DesignDao;
import com.alsadex.dao.HomeButtonDao;

public class ConfigStyle extends LnsAdapterFlags {
	private static ConfigStyle instance = null;
	/**
	 * Non-null only when the design lookup came back empty. Every getter tests design first, so
	 * the null case is never dereferenced.
	 */
	private LnsAdapterFlags fallback;
	
	/**
	 * Created once under the class lock; the inner test keeps threads that raced past the outer
	 * test from building a second copy.
	 */
	public static ConfigStyle getInstance() {
		if (isNull(instance)) {
			synchronized (ConfigStyle.class) {
				if (isNull(instance)) {
					instance = new ConfigStyle();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Drops the cached object so the next getInstance repeats the queries for the event that is
	 * current at that time.
	 */
	public static void resetInstance() {
		ConfigStyle.instance = null;
	}
	
	protected ConfigStyle() {
		this.eventId = Application.getInstance().getCurrentEventId();
		this.applicationContext = Application.getInstance();
		
		final DaoSession daoSession = Application.getInstance().getCurrentDaoSession();
		final DesignDao designDao = daoSession.getDesignDao();
		final HomeButtonDao homeButtonDao = daoSession.getHomeButtonDao();
		// unique() yields null when no design row has module id 19 and type 1, and throws if
		// several match.
		this.design = designDao.queryBuilder().where(DesignDao.Properties.Mod_id.eq(19), DesignDao.Properties.Type.eq(1)).unique();
		
		// The fallback is chosen before the home button query, and only on the design result.
		if (this.design == null) {
			this.fallback = LnsAdapterFlags.getDefaultStyle();
		}
		
		// Loaded regardless of whether a design row was found.
		this.homeButton = homeButtonDao.queryBuilder().where(HomeButtonDao.Properties.Module.eq("confi")).unique();
	}

	@Override
	public boolean isEnabled() {
		// The same design-or-fallback choice repeats in every override that follows.
		return design != null ? super.isEnabled() : fallback.isEnabled();
	}

	@Override
	protected boolean usesGradient() {
		return design != null ? super.usesGradient() : fallback.usesGradient();
	}

	@Override
	protected int[] getGradientColors() {
		return design != null ? super.getGradientColors() : fallback.getGradientColors();
	}

	@Override
	protected int getDefaultColor() {
		return design != null ? super.getDefaultColor() : fallback.getDefaultColor();
	}

	@Override
	public Drawable getBackground() {
		// Delegates the whole drawable, so the fallback's own gradient and colour settings shape
		// it.
		return design != null ? super.getBackground() : fallback.getBackground();
	}

	@Override
	public int getTitleColor() {
		return design != null ? super.getTitleColor() : fallback.getTitleColor();
	}

	@Override
	public int getAccentColor() {
		return design != null ? super.getAccentColor() : fallback.getAccentColor();
	}

	@Override
	public int getTextColor() {
		return design != null ? super.getTextColor() : fallback.getTextColor();
	}

	@Override
	public int getSubtitleColor() {
		return design != null ? super.getSubtitleColor() : fallback.getSubtitleColor();
	}

	@Override
	public int getSeparatorColor() {
		return design != null ? super.getSeparatorColor() : fallback.getSeparatorColor();
	}

	@Override
	public int getHeaderColor() {
		return design != null ? super.getHeaderColor() : fallback.getHeaderColor();
	}

	@Override
	public int getHeaderTextColor() {
		return design != null ? super.getHeaderTextColor() : fallback.getHeaderTextColor();
	}

	@Override
	public Drawable getHeaderBackground() {
		return design != null ? super.getHeaderBackground() : fallback.getHeaderBackground();
	}

	@Override
	public int getSelectedColor() {
		return design != null ? super.getSelectedColor() : fallback.getSelectedColor();
	}

	@Override
	public int getSelectedTextColor() {
		return design != null ? super.getSelectedTextColor() : fallback.getSelectedTextColor();
	}

	@Override
	public int getIconColor() {
		return design != null ? super.getIconColor() : fallback.getIconColor();
	}

	@Override
	public int getLinkColor() {
		return design != null ? super.getLinkColor() : fallback.getLinkColor();
	}

	@Override
	public Drawable getListSelector() {
		return design != null ? super.getListSelector() : fallback.getListSelector();
	}

	@Override
	public Drawable getItemBackground() {
		return design != null ? super.getItemBackground() : fallback.getItemBackground();
	}

	@Override
	public Drawable getSelectedItemBackground() {
		return design != null ? super.getSelectedItemBackground() : fallback.getSelectedItemBackground();
	}
}
