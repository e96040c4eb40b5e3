/*
 * Supplies colours, drawables and a title for a module's screens. Each colour comes from the
 * design row when its text parses, and from a packaged colour resource otherwise. Subclasses fill
 * design and homeButton in their constructors, while the base constructor only records the current
 * event id and application context. Header, icon, link, subtitle and separator colours are derived
 * from the primary and text colours, so changing those two re-colours the rest. getDefaultStyle
 * keeps one cached EventAdapterFlags and makes a new one when the current event id differs from
 * the cached one's.
 */
package com.alsadex.theme.style;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import com.alsadex.Application;
import com.alsadex.controllers.display.style.StylePresenter;
import com.alsadex.core.ui.style.EventAdapterFlags;
import com.alsadex.models.Design;
import com.alsadex.models.HomeButton;
import com.alsadex.theme.BackgroundStyle;
import com.alsadex.utils.ColorParser;
import com.heidelberg.diabeteskongress.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * Style of a module's screens and lists, read from a design row (colours) and the module's home
 * button (title). Without a design row the packaged colours apply.
 */
public class LnsAdapterFlags extends BackgroundStyle implements StylePresenter {

	/**
	 * The cached style of the current event; only getDefaultStyle reads or replaces it.
	 */
	private static LnsAdapterFlags defaultStyle = null;

	/**
	 * The event the style was made for, which getDefaultStyle and VisitSettings.getInstance
	 * compare with the current event to decide whether to rebuild.
	 */
	protected long eventId;

	protected Context applicationContext;

	/**
	 * Null means there is no design row, and each colour getter then falls back to its packaged
	 * resource.
	 */
	protected Design design;

	/**
	 * Null gives the base title and a null module name.
	 */
	protected HomeButton homeButton;

	/**
	 * The style of the current event's own design.
	 */
	public static LnsAdapterFlags getDefaultStyle() {
		long eventId = Application.getInstance().getCurrentEventId();
		// The first check skips the lock on the common path; the second, inside the lock, stops
		// two threads that both saw a stale style from each building one.
		if (isNull(defaultStyle) || defaultStyle.eventId != eventId) {
			synchronized (LnsAdapterFlags.class) {
				if (isNull(defaultStyle) || defaultStyle.eventId != eventId) {
					defaultStyle = new EventAdapterFlags(eventId);
				}
			}
		}
		return defaultStyle;
	}

	protected LnsAdapterFlags() {
		// A style stays tied to the event that was current at construction, even after a later
		// switch.
		this.eventId = Application.getInstance().getCurrentEventId();
		this.applicationContext = Application.getInstance();
	}

	/**
	 * Reads the style's rows again; styles reading none have nothing to do.
	 */
	public void reload() {
	}

	@Override
	public boolean isStyled() {
		return isEnabled();
	}

	@Override
	public void applyTheme(View view, Activity activity, Target target) {
		applyBackground(view, activity, target);
	}

	@Override
	public int getActionBarStyle() {
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE;
	}

	@Override
	public int getPrimaryColor() {
		// Falls back to R.color.actionbar_background when there is no design or its hbg text is
		// empty or not a colour.
		return color(design == null ? null : design.getHbgColor(), R.color.actionbar_background);
	}

	@Override
	public String getTitle() {
		return homeButton != null ? homeButton.getTitle() : super.getTitle();
	}

	public String getModuleName() {
		return homeButton != null ? homeButton.getModule() : null;
	}

	/**
	 * How content is padded over the background: 0 for a plain colour, 2 for an image, 1 otherwise.
	 */
	public int getPaddingMode() {
		return 1;
	}

	/**
	 * Path of the downloaded background image, or null for none.
	 */
	public String getBackgroundImage() {
		return null;
	}

	@Override
	protected boolean usesGradient() {
		return super.usesGradient();
	}

	@Override
	protected int[] getGradientColors() {
		return super.getGradientColors();
	}

	@Override
	protected int getDefaultColor() {
		return getPrimaryColor();
	}

	public int getBackgroundColor() {
		return color(design == null ? null : design.getCevenColor(), R.color.ge_list_even_color);
	}

	@Override
	public int getTextColor() {
		// Unlike the other colours, this one falls back to the base style's text colour, not a
		// resource.
		return ColorParser.parseColor(design == null ? null : design.getCtxtColor(), super.getTextColor());
	}

	public int getTitleColor() {
		return color(design == null ? null : design.getHtxtColor(), R.color.ge_actionbar_text_color);
	}

	public int getSubtitleColor() {
		// Example: a text colour of 0xFF202020 gives 0xAA202020 here and 0x33202020 as the
		// separator colour.
		return withAlpha(getTextColor(), 0xAA);
	}

	public int getSeparatorColor() {
		return withAlpha(getTextColor(), 0x33);
	}

	public int getHeaderColor() {
		return getPrimaryColor();
	}

	public int getHeaderTextColor() {
		return getTitleColor();
	}

	public Drawable getHeaderBackground() {
		return new ColorDrawable(getHeaderColor());
	}

	public int getSelectedColor() {
		return color(design == null ? null : design.getCselColor(), R.color.ge_list_selected_color);
	}

	public int getSelectedTextColor() {
		return getTextColor();
	}

	public int getIconColor() {
		return getPrimaryColor();
	}

	public int getLinkColor() {
		return getPrimaryColor();
	}

	public Drawable getListSelector() {
		// States are matched in the order they are added, so the empty state set must come last;
		// added first, it would match every state and the selected colour would never show.
		StateListDrawable selector = new StateListDrawable();
		ColorDrawable selected = new ColorDrawable(getSelectedColor());
		selector.addState(new int[]{android.R.attr.state_pressed}, selected);
		selector.addState(new int[]{android.R.attr.state_activated}, selected);
		selector.addState(new int[]{android.R.attr.state_selected}, selected);
		selector.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		return selector;
	}

	public Drawable getItemBackground() {
		return new ColorDrawable(getBackgroundColor());
	}

	public Drawable getSelectedItemBackground() {
		return new ColorDrawable(getSelectedColor());
	}

	/**
	 * Background of highlighted list entries: the odd-row colour.
	 */
	public Drawable getHighlightItemBackground() {
		return new ColorDrawable(color(design == null ? null : design.getCoddColor(), R.color.ge_list_odd_color));
	}

	public Drawable getVisitItemBackground() {
		return getItemBackground();
	}

	/**
	 * Icon of entries that have none: a square of the icon colour.
	 */
	public Drawable getDefaultIcon() {
		return new ColorDrawable(getIconColor());
	}

	@Override
	public void applyBackground(View backgroundView, Context context, Target target) {
		// A non-empty path is loaded asynchronously into target, which then owns the background;
		// otherwise the background colour is set at once.
		String image = getBackgroundImage();
		if (!TextUtils.isEmpty(image)) {
			Picasso.with(context).load(new File(image)).into(target);
		} else {
			setViewBackground(backgroundView, new ColorDrawable(getBackgroundColor()));
		}
	}

	private int color(String designColor, int defaultColorId) {
		// ColorParser returns the packaged colour for null, empty or unparseable design text.
		return ColorParser.parseColor(designColor, ContextCompat.getColor(applicationContext, defaultColorId));
	}

	private static int withAlpha(int color, int alpha) {
		// Replaces the top byte whatever the old alpha: alpha 0x33 with colour 0x12345678 gives
		// 0x33000000 | 0x00345678 = 0x33345678.
		return (alpha << 24) | (color & 0x00FFFFFF);
	}
}
