package com.alsadex.controllers;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.InfoEvent;
import com.alsadex.models.Splash;

import java.util.List;

/**
 * The infos of an event from its database: the event itself and its sponsor splash (the first of
 * its "splashs").
 */
public class EventInfoLoader {

	private final long eventId;

	public EventInfoLoader(long eventId) {
		this.eventId = eventId;
	}

	private DaoSession getSession() {
		return Application.getInstance().getDaoSession(eventId);
	}

	/** The event's infos, or null before its content is downloaded. */
	public InfoEvent getEvent() {
		return getSession().getInfoEventDao().load(eventId);
	}

	/** The sponsor splash, or null when the event has none. */
	public Splash getSponsor() {
		List<Splash> splashes = getSession().getSplashDao().queryBuilder().limit(1).list();
		return splashes.isEmpty() ? null : splashes.get(0);
	}
}
