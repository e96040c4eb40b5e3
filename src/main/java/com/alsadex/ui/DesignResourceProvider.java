/*
 * Answers color, drawable and font-string lookups by resource id from one DesignConfig, built
 * through forDesign. Drawable ids not handled directly fall through to the color lookup and are
 * wrapped in a ColorDrawable, and ids that no switch knows raise Resources.NotFoundException. Each
 * provider keeps its own drawable cache and its config is set once in the constructor, so cached
 * drawables always match the config they were built from; a new design load in DesignContext
 * creates a new provider.
 */
package com.alsadex.ui;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.alsadex.models.Design;
import com.alsadex.models.MenuTemplate;
import com.heidelberg.diabeteskongress.R;

import java.lang.ref.WeakReference;

public class DesignResourceProvider {

	/**
	 * Weak references keyed by resource id, so the cache does not keep drawables alive on its own;
	 * an entry cleared by the garbage collector is rebuilt on the next lookup.
	 */
	private SparseArray<WeakReference<Drawable>> drawableCache = new SparseArray<WeakReference<Drawable>>();

	private DesignConfig config;

	public DesignResourceProvider(DesignConfig config) {
		this.config = config;
	}

	public Drawable getDrawable(int id) {

		WeakReference<Drawable> reference = drawableCache.get(id);

		if (reference != null) {

			Drawable cachedDrawable = reference.get();
			if (cachedDrawable != null) {
				// Hands out a new instance built from the cached constant state rather than the
				// cached object itself, so each caller gets its own Drawable object, for example
				// with its own bounds.
				return cachedDrawable.getConstantState()
						.newDrawable();
			}
		}

		Drawable value;
		switch (id) {
			case R.drawable.ge_actionbar_background_reference:
				value = new ColorDrawable(config.getActionBarColor());
				break;
			case R.drawable.ge_actionbar_background_dark_reference:
				value = new ColorDrawable(config.getActionBarDarkColor());
				break;
			case R.drawable.ge_accent_color_alpha_reference:
				value = new ColorDrawable(config.getAccentAlphaColor());
				break;
			case R.drawable.ge_menu_background:
			case R.drawable.ge_menu_background_reference:
				value = new ColorDrawable(config.getMenuBackgroundColor());
				break;
			default:
				// Any other id is treated as a color id; getColor throws for ids it does not know,
				// so nothing is cached for them.
				value = new ColorDrawable(getColor(id));
				break;
		}

		drawableCache.put(id, new WeakReference<Drawable>(value));

		return value;
	}

	public int getColor(int id) {

		int value;
		switch (id) {
			case R.color.ge_actionbar_background_color:
			case R.color.ge_actionbar_background_color_reference:
				value = config.getActionBarColor();
				break;
			case R.color.ge_list_highlight_color:
			case R.color.ge_list_highlight_color_reference:
				value = config.getListHighlightColor();
				break;
			case R.color.ge_list_even_color:
			case R.color.ge_list_even_color_reference:
				value = config.getListEvenColor();
				break;
			case R.color.ge_list_odd_color:
			case R.color.ge_list_odd_color_reference:
				value = config.getListOddColor();
				break;
			case R.color.ge_actionbar_text_color:
			case R.color.ge_actionbar_text_color_reference:
				value = config.getActionBarTextColor();
				break;
			case R.color.ge_actionbar_background_dark_color:
			case R.color.ge_actionbar_background_dark_color_reference:
				value = config.getActionBarDarkColor();
				break;
			case R.color.ge_accent_color:
			case R.color.ge_accent_color_reference:
				value = config.getAccentColor();
				break;
			case R.color.ge_accent_color_alpha_reference:
				value = config.getAccentAlphaColor();
				break;
			case R.color.ge_accent2_color:
			case R.color.ge_accent2_color_reference:
				value = config.getAccentColor2();
				break;
			case R.color.ge_menu_text_color:
			case R.color.ge_menu_text_color_reference:
				value = config.getMenuTextColor();
				break;
			case R.color.ge_menu_selected_color:
			case R.color.ge_menu_selected_color_reference:
				value = config.getMenuSelectedColor();
				break;
			case R.color.ge_menu_layer_color:
			case R.color.ge_menu_layer_color_reference:
				value = config.getMenuLayerColor();
				break;
			case R.color.ge_list_selected_color:
			case R.color.ge_list_selected_color_reference:
				value = config.getListSelectedColor();
				break;
			default:
				throw new Resources.NotFoundException(
						String.format("Resource %d not found in examplecorp design",
								id));
		}

		return value;
	}

	/**
	 * Returns the font asset paths from DesignConfig; the value is null when the design names no
	 * font or no design was loaded.
	 */
	public CharSequence getText(int id) {

		CharSequence value;
		switch (id) {
			case R.string.ge_font_header:
				value = config.getHeaderFont();
				break;
			case R.string.ge_font_section:
				value = config.getSectionFont();
				break;
			case R.string.ge_font_menu:
				value = config.getMenuFont();
				break;
			case R.string.ge_font_default:
				value = config.getDefaultFont();
				break;
			default:
				throw new Resources.NotFoundException(
						String.format("Resource %d not found in examplecorp design",
								id));
		}

		return value;
	}

	/**
	 * Builds a DesignConfig from the two models, either of which may be null, and wraps it in a
	 * new provider with an empty cache.
	 */
	public static DesignResourceProvider forDesign(Design design,
			MenuTemplate menuTemplate) {

		DesignConfig config = new DesignConfig(design, menuTemplate);
		return new DesignResourceProvider(config);
	}
}
