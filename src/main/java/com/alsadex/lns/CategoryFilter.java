package com.alsadex.lns;

/** Whether the category list may show categories built from a field's values. */
public enum CategoryFilter {
    FDID, NO_FDID
}
