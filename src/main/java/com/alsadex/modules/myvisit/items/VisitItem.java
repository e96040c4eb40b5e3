/*
 * Base of each visit row, holding what SectionAdapter displays and an execute action that
 * MyVisitFragment runs when the row is tapped.
 */
package com.alsadex.modules.myvisit.items;

import android.graphics.drawable.Drawable;

public abstract class VisitItem {
    private String title;
    private String subtitle;
    private Drawable icon;
    private String imageUrl;
    private int count;

    /**
     * URL form: SectionAdapter shows the count when it is zero or more, and no drawable is set.
     */
    public VisitItem(String title, String subtitle, int count, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.icon = null;
        this.count = count;
    }

    /**
     * Drawable form: count -1 hides the count and the URL is null, so SectionAdapter shows the
     * drawable.
     */
    public VisitItem(String title, String subtitle, Drawable icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.imageUrl = null;
        this.count = -1;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }

    public abstract void execute();
}
