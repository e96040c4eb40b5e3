package com.alsadex.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The resources of a design context: colours, drawables and texts the event's design defines come
 * from its DesignResourceProvider, every other lookup from the packaged resources.
 */
public class DesignResources extends Resources {

	private long eventId;

	private DesignResourceProvider provider;

	public DesignResources(Resources base, long eventId, DesignResourceProvider provider) {
		super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
		this.eventId = eventId;
		this.provider = provider;
	}

	public long getEventId() {
		return eventId;
	}

	public void setDesign(long eventId, DesignResourceProvider provider) {
		this.eventId = eventId;
		this.provider = provider;
	}

	@Override
	public int getColor(int id, Theme theme) throws NotFoundException {
		try {
			return provider.getColor(id);
		} catch (NotFoundException e) {
			// not a design id
			return super.getColor(id, theme);
		}
	}

	@Override
	public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
		try {
			return provider.getDrawable(id);
		} catch (NotFoundException e) {
			return super.getDrawable(id, theme);
		}
	}

	@Override
	public CharSequence getText(int id) throws NotFoundException {
		try {
			return provider.getText(id);
		} catch (NotFoundException e) {
			return super.getText(id);
		}
	}

	/**
	 * A font the design leaves unset reads as null, as callers of the font strings expect.
	 */
	@Override
	public String getString(int id) throws NotFoundException {
		CharSequence text = getText(id);
		return text == null ? null : text.toString();
	}
}
