/*
 * Turns a Design and a MenuTemplate into the fixed set of colors and font paths that the design
 * resource provider hands out. The constructor does all the work once, design first and menu
 * template second, and the getters only return stored fields. A null design leaves every header,
 * accent, list and font field at its default (0 or null), and a null menu template does the same
 * for the four menu colors.
 */
package com.alsadex.ui;

import android.graphics.Color;
import android.text.TextUtils;

import com.alsadex.utils.ColorParser;
import com.alsadex.models.Design;
import com.alsadex.models.MenuTemplate;

public class DesignConfig {

	private int actionBarColor;
	private int actionBarTextColor;
	private int accentColor;
	private int accentAlphaColor;
	private int accentColor2;
	private int actionBarDarkColor;

	private boolean textOnDark;

	private int listEvenColor;
	private int listOddColor;
	private int listHighlightColor;
	private int listSelectedColor;

	private int menuBackgroundColor;
	private int menuSelectedColor;
	private int menuTextColor;
	private int menuLayerColor;

	private String headerFont;
	private String sectionFont;
	private String menuFont;
	private String defaultFont;

	public DesignConfig(Design design, MenuTemplate menuTemplate) {
		applyDesign(design);
		applyMenuTemplate(menuTemplate);
	}

	private void applyMenuTemplate(MenuTemplate menuTemplate) {
		if (menuTemplate != null) {
			menuBackgroundColor = ColorParser.parseColor(
					menuTemplate.getBgColor(), 0);
			menuTextColor = ColorParser.parseColor(menuTemplate.getTextColor(),
					0);
			menuSelectedColor = menuTemplate.getParsedSelectedColor();
			menuLayerColor = menuTemplate.getParsedLayerColor();
		}
	}

	private void applyDesign(Design design) {
		if (design != null) {

			// Header background and text colors get black and white as the second argument, unlike
			// the list colors below, which get 0.
			int bgColor = ColorParser.parseColor(design.getHbgColor(),
					Color.BLACK);
			int textColor = ColorParser.parseColor(design.getHtxtColor(),
					Color.WHITE);
			actionBarColor = bgColor;
			actionBarTextColor = textColor;

			// The two accents are the header text and background colors ordered by the contrast
			// test: when it holds, the text color becomes the main accent and the background the
			// second one, otherwise the reverse.
			textOnDark = ColorParser.isLightContrast(textColor, bgColor);
			accentColor = textOnDark ? textColor : bgColor;
			accentColor2 = textOnDark ? bgColor : textColor;
			// Keeps the accent's RGB and sets alpha to 0x77 (119 of 255, about 47 %), e.g.
			// 0xFF3366CC becomes 0x773366CC.
			accentAlphaColor = 0x77000000 | (0x00FFFFFF & accentColor);

			listEvenColor = ColorParser.parseColor(design.getCevenColor(), 0);
			listOddColor = ColorParser.parseColor(design.getCoddColor(), 0);
			// Reads the same header background value as the action bar color, but with 0 as the
			// second argument instead of black.
			listHighlightColor = ColorParser.parseColor(design.getHbgColor(), 0);
			listSelectedColor = ColorParser.parseColor(design.getCselColor(), 0);

			actionBarDarkColor = ColorParser.darken(actionBarColor);

			loadFonts(design);
		}
	}

	private void loadFonts(Design design) {

		defaultFont = toFontPath(design.getDefaultFont());
		headerFont = toFontPath(design.getHeaderFont());
		menuFont = toFontPath(design.getMenuFont());
		sectionFont = toFontPath(design.getSectionFont());
	}

	/**
	 * Maps a font name to an asset path under fonts/, adding .ttf unless the name already ends
	 * with it, so "Lato" and "Lato.ttf" both give "fonts/Lato.ttf"; null or empty input gives
	 * null, which the getters pass on unchanged.
	 */
	private static String toFontPath(String str) {

		String value = null;

		if (!TextUtils.isEmpty(str)) {
			StringBuilder sb = new StringBuilder("fonts/");
			sb.append(str);
			if (!str.endsWith(".ttf")) {
				sb.append(".ttf");
			}
			value = sb.toString();
		}

		return value;
	}

	public int getActionBarColor() {
		return actionBarColor;
	}

	public int getActionBarTextColor() {
		return actionBarTextColor;
	}

	public int getAccentColor() {
		return accentColor;
	}

	public int getAccentColor2() {
		return accentColor2;
	}

	public int getAccentAlphaColor() {
		return accentAlphaColor;
	}

	public int getActionBarDarkColor() {
		return actionBarDarkColor;
	}

	public String getHeaderFont() {
		return headerFont;
	}

	public String getDefaultFont() {
		return defaultFont;
	}

	public String getSectionFont() {
		return sectionFont;
	}

	public String getMenuFont() {
		return menuFont;
	}

	public int getListEvenColor() {
		return listEvenColor;
	}

	public int getListOddColor() {
		return listOddColor;
	}

	public int getListHighlightColor() {
		return listHighlightColor;
	}

	public int getMenuBackgroundColor() {
		return menuBackgroundColor;
	}

	public int getMenuTextColor() {
		return menuTextColor;
	}

	public int getMenuSelectedColor() {
		return menuSelectedColor;
	}

	public int getMenuLayerColor() {
		return menuLayerColor;
	}

	public int getListSelectedColor() {
		return listSelectedColor;
	}
}
