package com.alsadex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped, so extra fields in the feed do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LnsFieldDescription extends LnsFieldDescriptionBase {

	/**
	 * Display and type constants are plain strings, so they must match the values in the data
	 * exactly, including case (for example "subStructure" and "tagEntities").
	 */
	public static final String DISPLAY_MODULE = "module";
	/** Graphical representation of entities in a list */
	public static final String DISPLAY_ENTITIES_LIST = "entitiesList";

	/** Simple text field */
	public static final String TYPE_TEXT = "text";
	/** Simple text field translated */
	public static final String TYPE_TEXTI18N = "texti18n";
	/** Address field */
	public static final String TYPE_ADDRESS = "address";
	/** Multiline text field */
	public static final String TYPE_TEXTAREA = "textarea";
	/** Multiline text field with html tags */
	public static final String TYPE_HTML = "html";
	/** Multiline text field with html tags and translated */
	public static final String TYPE_HTMLI18N = "htmli18n";
	/** Simple hidden text field */
	public static final String TYPE_HIDDEN = "hidden";
	/** Tags field */
	public static final String TYPE_TAGS = "tags";
	/** Webview field */
	public static final String TYPE_WEBVIEW = "webview";
	/** Url field */
	public static final String TYPE_URL = "url";
	/** Phone field */
	public static final String TYPE_PHONE = "phone";
	/** Fax field */
	public static final String TYPE_FAX = "fax";
	/** Email field */
	public static final String TYPE_EMAIL = "email";
	/** Map field */
	public static final String TYPE_MAPVIEW = "mapview";
	/** Sub structure field */
	public static final String TYPE_SUBSTRUCTURE = "subStructure";
	/** Entities field */
	public static final String TYPE_ENTITIES = "entities";
	/** Gallery field */
	public static final String TYPE_GALLERY = "gallery";
	/** Tag entities field */
	public static final String TYPE_TAGENTITIES = "tagEntities";
	/** Textarea field translated */
	public static final String TYPE_TEXTAREAI18N = "textareai18n";

	public LnsFieldDescription() {
		super();
	}

	public LnsFieldDescription(String id) {
		super(id);
	}

	/**
	 * Arguments are bound by position only; type, display, description and helpText are all
	 * Strings, so swapping two of them still compiles.
	 */
	public LnsFieldDescription(String id, Long idSection, String name, Boolean mandatory, String type, String display, String description, String helpText, Integer position, String format, Boolean searchable, String icon, String target, String targetModule, Boolean hidden) {
		super(id, idSection, name, mandatory, type, display, description, helpText, position, format, searchable, icon, target, targetModule, hidden);
	}

	/**
	 * Returns null when the field has no section, rather than throwing.
	 */
	public String getSectionName() {
		LnsSection lnsSection = getLnsSection();
		return lnsSection == null ? null : lnsSection.getName();
	}

	public String getSectionAbbreviation() {
		LnsSection lnsSection = getLnsSection();
		return lnsSection == null ? null : lnsSection.getAbbreviationName();
	}
}
