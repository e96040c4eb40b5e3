/*
 * Shared style for the event menu, fed by the single menu template row and the type-0 design row
 * of the current event. reload re-reads both rows and builds an icon ThemeBuilder; the constructor
 * calls it, so a fresh instance always holds current data. Template values take priority for the
 * background image and colour, padding mode, text colour, line count, template type, and blur and
 * opacity ranges. When there is no template row, values come from the design row, preferences,
 * device checks or MenuTemplate constants. The title is always null and isEnabled always false.
 */
package com.alsadex.theme.style;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.common.ImageUtils;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.DesignDao;
import com.alsadex.dao.MenuTemplateDao;
import com.alsadex.models.MenuTemplate;
import com.alsadex.update.ImageType;
import com.alsadex.update.ThemeBuilder;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.util.Orientation;

public class MenuStyle extends LnsAdapterFlags {
	
	private static MenuStyle instance = null;
	
	private MenuTemplate menuTemplate;
	private Context context;
	/**
	 * Rebuilt on every reload for the current event, using ImageType.Icon.
	 */
	private ThemeBuilder themeBuilder;

	public static MenuStyle getInstance() {
		if (isNull(instance)) {
			synchronized (MenuStyle.class) {
				if (isNull(instance)) {
					instance = new MenuStyle();
				}
			}
		}
		
		return instance;
	}
	
	public static void resetInstance() {
		MenuStyle.instance = null;
	}
	
	protected MenuStyle() {
		this.reload();
	}
	
	@Override
	public void reload() {
		this.eventId = Application.getInstance().getCurrentEventId();
		this.context = Application.getInstance();
		this.themeBuilder = new ThemeBuilder(this.context, ImageType.Icon,
				Application.getInstance().getCurrentEventId());

		final DaoSession daoSession = Application.getInstance().getCurrentDaoSession();
		final MenuTemplateDao menuTemplateDao = daoSession.getMenuTemplateDao();
		final DesignDao designDao = daoSession.getDesignDao();
		// The query has no conditions, so it expects at most one template row; an empty table
		// yields null, and every getter below checks for that.
		this.menuTemplate = menuTemplateDao.queryBuilder().unique();

		// Only the design row of type 0 is used here; unique() throws if several exist.
		this.design = designDao.queryBuilder().where(DesignDao.Properties.Type.eq(0)).unique();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public int getPaddingMode() {
		// An image beats a colour. A template with both a background image and a colour gives 2,
		// one with only a colour gives 0, and one with neither falls through to the inherited
		// mode.
		if (this.menuTemplate != null) {
			if (!TextUtils.isEmpty(this.menuTemplate.getBgImage())) {
				return 2;
			} else if(!TextUtils.isEmpty(this.menuTemplate.getBgColor())) {
				return 0;
			}
		}

		return super.getPaddingMode();
	}

	@Override
	public String getBackgroundImage() {
		// The stored image name is turned into a path by ImageUtils; without a template image, the
		// inherited background image applies.
		return this.menuTemplate != null && !TextUtils.isEmpty(this.menuTemplate.getBgImage())
				? ImageUtils.getImagePath(this.menuTemplate.getBgImage())
				: super.getBackgroundImage();
	}

	@Override
	public int getBackgroundColor() {
		// Colours are stored without the hash, for example "FF0000" becomes "#FF0000" and parses
		// to opaque red. Color.parseColor accepts six or eight hex digits after the hash.
		return this.menuTemplate != null && !TextUtils.isEmpty(this.menuTemplate.getBgColor())
				? Color.parseColor("#" + this.menuTemplate.getBgColor())
				: super.getBackgroundColor();
	}

	public int getMenuTextColor() {
		// A template row always supplies the text colour. Without one, the design's ctxt colour is
		// used, and 0, fully transparent, when that is missing too.
		return this.menuTemplate != null
				? Color.parseColor("#" + this.menuTemplate.getTextColor())
				: this.design == null || this.design.getCtxtColor() == null
						? 0
						: Color.parseColor("#" + this.design.getCtxtColor());
	}

	public int getContrastColor() {
		// For an eight-digit design colour the first two characters are dropped, for example
		// "80112233" becomes "#112233", so the alpha is discarded and the result is opaque. With
		// no colour at all the result is black.
		return this.menuTemplate != null
				? this.getMenuTextColor()
				: this.design == null || this.design.getCtxtColor() == null
						? Color.BLACK
						: this.design.getCtxtColor().length() <= 6
								? Color.parseColor("#" + this.design.getCtxtColor())
								: Color.parseColor("#" + this.design.getCtxtColor().substring(2));
	}

	/**
	 * Same value as getContrastColor.
	 */
	public int getTextColorAlias() {
		return this.getContrastColor();
	}

	public int getMenuLines() {		
		// Landscape always gives a single line, template or not.
		if (DeviceUtils.getOrientation() == Orientation.Landscape) {
			return 1;
		} else {
			if (this.menuTemplate != null) {
				return this.menuTemplate.getLinesCount();
			} else {
				// The preference key embeds the event id, for example event 42 reads
				// "evt_42_menu_lines"; the default is 1.
				int lines = Application.getInstance().getPreferences().getInt("evt_" + Application.getInstance().getCurrentEventId() + "_menu_lines", 1);

				// Low-density screens no larger than 240 by 432 are held to one line, whatever the
				// preference says.
				if (DeviceUtils.getDensity().equals("120")
						&& DeviceUtils.getScreenWidth() <= 240
						&& DeviceUtils.getScreenHeight() <= 432) {
					lines = 1;
				}

				return DeviceUtils.getOrientation() != Orientation.Landscape ? lines : 1;
			}
		}
	}

	/**
	 * @return default menu type if not defined
	 */
	public String getTemplateType() {
		// With no template row, the type falls back to MenuTemplate.TYPE_DEFAULT.
		if (this.menuTemplate == null) {
			return MenuTemplate.TYPE_DEFAULT;
		} else {
			return this.menuTemplate.getTemplateType();
		}
	}

	public float getBlurMin() {
		// This and the three getters below use MenuTemplate's default constant when no template
		// exists. Otherwise they read the template's OrDefault accessor.
		return this.menuTemplate == null 
				? MenuTemplate.DEFAULT_BLUR_MIN
				: this.menuTemplate.getBlurMinOrDefault();
	}

	public float getBlurMax() {
		return this.menuTemplate == null 
				? MenuTemplate.DEFAULT_BLUR_MAX
				: this.menuTemplate.getBlurMaxOrDefault();
	}

	public float getOpacityMin() {
		return this.menuTemplate == null 
				? MenuTemplate.DEFAULT_OPACITY_MIN
				: this.menuTemplate.getOpacityMinOrDefault(); 
	}

	public float getOpacityMax() {
		return this.menuTemplate == null 
				? MenuTemplate.DEFAULT_OPACITY_MAX
				: this.menuTemplate.getOpacityMaxOrDefault();
	}

}
