/*
 * Concrete settings entity that adds social-type string constants and passes construction to the
 * base class, which holds the fields and the link to the owning module.
 */
package com.alsadex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LnsSettings extends LnsSettingsBase {
    public static final String SOCIAL_TYPE_COMMENT_LIKE = "commentLike";
    public static final String SOCIAL_TYPE_COMMENT_REPORT = "commentReport";
    public static final String SOCIAL_TYPE_LIKE = "like";
    public static final String SOCIAL_TYPE_PHOTO = "img";
    public static final String SOCIAL_TYPE_SHARE = "share";
    public static final String SOCIAL_TYPE_CHECKIN = "checkin";
    public static final String SOCIAL_TYPE_TEXT = "text";

    public LnsSettings() {
	super();
    }

    public LnsSettings(Long id) {
	super(id);
    }

    /**
     * Arguments are passed by position: moduleId fills idModule, showCounters fills
     * displayCategoriesCounter and highlightsFirst fills highlightOnTop.
     */
    public LnsSettings(Long id, String moduleId, String filters, Boolean socialBarActivated, String socialBarParams, Boolean showCounters, Boolean highlightsFirst, String defaultCat) {
	super(id, moduleId, filters, socialBarActivated, socialBarParams, showCounters, highlightsFirst, defaultCat);
    }

}
