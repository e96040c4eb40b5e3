/*
 * Adds module-type constants and derived flags on top of the persisted module fields. The flags
 * read through the lazily loaded structure and settings relations of the base class, so they need
 * an attached DAO session unless those relations were set directly; otherwise the loaders throw
 * DaoException.
 */
package com.alsadex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alsadex.utils.BooleanUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LnsModule extends LnsModuleBase {
    /** Info module type */
    public static final String TYPE_INFO = "info";
    /** Abstract module */
    public static final String TYPE_ABSTRACT = "abstract";
    /** Scheduler module */
    public static final String TYPE_SCHEDULE = "scheduler";
    /** News module */
    public static final String TYPE_NEWS = "news";
    /** Social media module */
    public static final String TYPE_SOCIAL_MEDIA = "social_media";

    /**
     * Cached answer of hasTableOfContents; null means it has not been computed yet or no structure
     * was found.
     */
    private Boolean mTableOfContents;

    public LnsModule() {
	super();
    }

    public LnsModule(String id) {
	super(id);
    }

    public LnsModule(String id, String name, String type, Long idSettings, String idStructure, Boolean enabled, Boolean subModule) {
	super(id, name, type, idSettings, idStructure, enabled, subModule);
    }

    public boolean hasTableOfContents() {
	if (mTableOfContents == null) {
	    final LnsStructure lnsStructure = getLnsStructure();
	    // With no structure the cache stays null, so the next call queries again.
	    mTableOfContents = lnsStructure != null ? lnsStructure.hasTableOfContents() : null;
	}

	return Boolean.TRUE.equals(mTableOfContents);
    }

    public boolean isSocialBarActivated() {
	final LnsSettings lnsSettings = getLnsSettings();
	// A module without settings reports the social bar as off.
	return lnsSettings != null ? BooleanUtils.isTrue(lnsSettings.getSocialBarActivated()) : false;
    }

    public String getSocialBarParams() {
	final LnsSettings lnsSettings = getLnsSettings();
	return lnsSettings != null ? lnsSettings.getSocialBarParams() : null;
    }

    public boolean areHighlightsFirst() {
	final LnsSettings lnsSettings = getLnsSettings();
	return lnsSettings != null ? BooleanUtils.isTrue(lnsSettings.getHighlightOnTop()) : false;
    }
}
