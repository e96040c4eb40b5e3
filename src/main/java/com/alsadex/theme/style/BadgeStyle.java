/*
 * Shared style for the badge screen, built from the current event's database. The constructor
 * records the current event id and context. It then loads the design row with module id 0 and type
 * 1, and the home button whose module is "visit". When no design row exists, the default style
 * becomes a fallback. Every style getter then answers from that fallback; with a design row, the
 * inherited, design-based implementation answers instead. The module name is fixed as "badge" in
 * both cases.
 */
package com.alsadex.theme.style;

import android.graphics.drawable.Drawable;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.DesignDao;
import com.alsadex.dao.HomeButtonDao;

public class BadgeStyle extends LnsAdapterFlags {
	private static BadgeStyle instance = null;
	
	/**
	 * Assigned only when the design lookup finds no row. It stays null otherwise, so each getter
	 * tests design before touching it.
	 */
	private LnsAdapterFlags fallback;

	/**
	 * Double-checked creation: the outer test avoids the lock once built, and the inner test stops
	 * a second thread from building another copy.
	 */
	public static BadgeStyle getInstance() {
		if (isNull(instance)) {
			synchronized (BadgeStyle.class) {
				if (isNull(instance)) {
					instance = new BadgeStyle();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * The next getInstance re-runs the constructor, so the design and home button lookups repeat
	 * against whichever event is current then.
	 */
	public static void resetInstance() {
		BadgeStyle.instance = null;
	}
	
	protected BadgeStyle() {
		this.eventId = Application.getInstance().getCurrentEventId();
		this.applicationContext = Application.getInstance();
		
		final DaoSession daoSession = Application.getInstance().getCurrentDaoSession();
		final DesignDao designDao = daoSession.getDesignDao();
		final HomeButtonDao homeButtonDao = daoSession.getHomeButtonDao();
		// greenDAO's unique() gives null when no row matches and throws when more than one does.
		// The null case is what switches this style to the fallback.
		this.design = designDao.queryBuilder().where(DesignDao.Properties.Mod_id.eq(0), DesignDao.Properties.Type.eq(1)).unique();
		// The home button is looked up either way; it plays no part in choosing the fallback.
		this.homeButton = homeButtonDao.queryBuilder().where(HomeButtonDao.Properties.Module.eq("visit")).unique();
		
		if (this.design == null) {
			this.fallback = LnsAdapterFlags.getDefaultStyle();
		}
	}
	
	@Override
	public boolean isEnabled() {
		// Each override below follows the same rule: with a design row, use the inherited value;
		// without one, ask the default style.
		return this.design != null ? super.isEnabled() : this.fallback.isEnabled();
	}
	
	@Override
	protected boolean usesGradient() {
		return this.design != null ? super.usesGradient() : this.fallback.usesGradient();
	}
	
	@Override
	protected int[] getGradientColors() {
		return this.design != null ? super.getGradientColors() : this.fallback.getGradientColors();
	}
	
	@Override
	protected int getDefaultColor() {
		return this.design != null ? super.getDefaultColor() : this.fallback.getDefaultColor();
	}
	
	@Override
	public Drawable getBackground() {
		// The whole drawable comes from the fallback, which uses its own gradient and colour
		// hooks, not the delegating overrides above.
		return this.design != null ? super.getBackground() : this.fallback.getBackground();
	}
	
	@Override
	public int getTitleColor() {
		return this.design != null ? super.getTitleColor() : this.fallback.getTitleColor();
	}
	
	@Override
	public int getAccentColor() {
		return this.design != null ? super.getAccentColor() : this.fallback.getAccentColor();
	}
	
	@Override
	public int getTextColor() {
		return this.design != null ? super.getTextColor() : this.fallback.getTextColor();
	}
	
	@Override
	public int getSubtitleColor() {
		return this.design != null ? super.getSubtitleColor() : this.fallback.getSubtitleColor();
	}
	
	@Override
	public int getSeparatorColor() {
		return this.design != null ? super.getSeparatorColor() : this.fallback.getSeparatorColor();
	}
	
	@Override
	public int getHeaderColor() {
		return this.design != null ? super.getHeaderColor() : this.fallback.getHeaderColor();
	}
	
	@Override
	public int getHeaderTextColor() {
		return this.design != null ? super.getHeaderTextColor() : this.fallback.getHeaderTextColor();
	}
	
	@Override
	public Drawable getHeaderBackground() {
		return this.design != null ? super.getHeaderBackground() : this.fallback.getHeaderBackground();
	}
	
	@Override
	public int getSelectedColor() {
		return this.design != null ? super.getSelectedColor() : this.fallback.getSelectedColor();
	}
	
	@Override
	public int getSelectedTextColor() {
		return this.design != null ? super.getSelectedTextColor() : this.fallback.getSelectedTextColor();
	}
	
	@Override
	public int getIconColor() {
		return this.design != null ? super.getIconColor() : this.fallback.getIconColor();
	}
	
	@Override
	public int getLinkColor() {
		return this.design != null ? super.getLinkColor() : this.fallback.getLinkColor();
	}
	
	@Override
	public Drawable getListSelector() {
		return this.design != null ? super.getListSelector() : this.fallback.getListSelector();
	}
	
	@Override
	public Drawable getItemBackground() {
		return this.design != null ? super.getItemBackground() : this.fallback.getItemBackground();
	}
	
	@Override
	public Drawable getSelectedItemBackground() {
		return this.design != null ? super.getSelectedItemBackground() : this.fallback.getSelectedItemBackground();
	}
	
	@Override
	public String getModuleName() {
		// Returned whether or not a design row exists, unlike the getters above.
		return "badge";
	}
}
