package com.alsadex.models;

import android.graphics.Color;
import android.text.TextUtils;

import timber.log.Timber;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alsadex.utils.ColorParser;

/**
 * Menu look settings. Each getter falls back to a default when the stored value is null or cannot
 * be parsed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuTemplate extends MenuTemplateBase {

    /** Modern templates type */
    public static final String TYPE_MODERN = "modern";
    /** Classic template type */
    public static final String TYPE_CLASSIC = "classic";
    /** Default template type */
    public static final String TYPE_DEFAULT = TYPE_CLASSIC;

    public static final int DEFAULT_LAYER_COLOR = Color.TRANSPARENT;
    /**
     * ARGB value: alpha 0x77 over a dark grey.
     */
    public static final int DEFAULT_SELECTED_COLOR = 0x77333333;

    public static final float DEFAULT_BLUR_MIN = 0f;
    public static final float DEFAULT_BLUR_MAX = 1f;
    public static final float DEFAULT_OPACITY_MIN = 0.2f;
    public static final float DEFAULT_OPACITY_MAX = 0.35f;


    public MenuTemplate() {
	super();
    }

    public MenuTemplate(Long id) {
	super(id);
    }

    public MenuTemplate(Long id, String name, String description, String type, String layerColor, String selectedColor, String image,
	    Float blurMin, Float blurMax, Float opacityMin, Float opacityMax, Integer position, String bgColor, String textColor,
	    String bgImage, Integer linesCount) {
	super(id, name, description, type, layerColor, selectedColor, image, blurMin, blurMax, opacityMin, opacityMax, position,
		bgColor, textColor, bgImage, linesCount);
    }

    /**
     * @return The current type or {@link #TYPE_DEFAULT} if empty; it can't be
     * null.
     */
    public String getTemplateType() {
	// Never returns null.
	return TextUtils.isEmpty(type) ? TYPE_DEFAULT : type;
    }

    /** @return The parsed layer color or default. */
    public int getParsedLayerColor() {
	// Only IllegalArgumentException is caught and replaced by the default. Any other exception
	// propagates to the caller.
	try {
	    return ColorParser.parseColor(layerColor, DEFAULT_LAYER_COLOR);
	} catch (IllegalArgumentException e) {
	    Timber.e(e, "Bad layer color %s", layerColor);
	    return DEFAULT_LAYER_COLOR;
	}
    }

	/**
	 * @return The parsed selected color or default.
	 */
	public int getParsedSelectedColor() {
		try {
			return ColorParser.parseColor(selectedColor, DEFAULT_SELECTED_COLOR);
		} catch (IllegalArgumentException e) {
			Timber.e(e, "Bad selected color %s", selectedColor);
			return DEFAULT_SELECTED_COLOR;
		}
	}

	/**
	 * @return blurMin or its default value.
	 * */
	public float getBlurMinOrDefault() {
		// Null unboxes to the default. No range check is made, so a stored min above max is
		// returned as stored.
		return blurMin == null ? DEFAULT_BLUR_MIN : blurMin;
	}

	/**
	 * @return blurMax or its default value.
	 * */
	public float getBlurMaxOrDefault() {
		return blurMax == null ? DEFAULT_BLUR_MAX : blurMax;
	}

	/**
	 * @return opacityMin or its default value.
	 * */
	public float getOpacityMinOrDefault() {
		return opacityMin == null ? DEFAULT_OPACITY_MIN : opacityMin;
	}

	/**
	 * @return opacityMax or its default value.
	 * */
	public float getOpacityMaxOrDefault() {
		return opacityMax == null ? DEFAULT_OPACITY_MAX : opacityMax;
	}

}
