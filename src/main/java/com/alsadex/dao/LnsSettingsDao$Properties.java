package com.alsadex.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity LnsSettings.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class LnsSettingsDao$Properties {
    /**
     * Ordinals must equal the column positions in createTable; Id is the only primary key and maps
     * to "_id".
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property IdModule = new Property(1, String.class, "idModule", false, "ID_MODULE");
    public final static Property Filters = new Property(2, String.class, "filters", false, "FILTERS");
    public final static Property SocialBarActivated = new Property(3, Boolean.class, "socialBarActivated", false, "SOCIAL_BAR_ACTIVATED");
    public final static Property SocialBarParams = new Property(4, String.class, "socialBarParams", false, "SOCIAL_BAR_PARAMS");
    public final static Property DisplayCategoriesCounter = new Property(5, Boolean.class, "displayCategoriesCounter", false, "DISPLAY_CATEGORIES_COUNTER");
    public final static Property HighlightOnTop = new Property(6, Boolean.class, "highlightOnTop", false, "HIGHLIGHT_ON_TOP");
    public final static Property DefaultCat = new Property(7, String.class, "defaultCat", false, "DEFAULT_CAT");
}
