/*
 * Queries, off the main thread, the event's own database session for push notifications whose
 * status is not STATUS_DELETED, newest date first.
 */
package com.alsadex.modules.notif.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.Application;
import com.alsadex.dao.PushNotificationDao;
import com.alsadex.lns.EventSummaryData;
import com.alsadex.models.PushNotification;

import java.util.List;

/**
 * The event's notifications that are not deleted, the latest first.
 */
public class PushNotificationsLoader extends AsyncTaskLoader<List<PushNotification>> {

	private final long eventId;

	public PushNotificationsLoader(Context context, long eventId) {
		super(context);
		this.eventId = eventId;
	}

	@Override
	public List<PushNotification> loadInBackground() {
		// Id is the second sort key, so notifications with the same date come out in a fixed
		// order, the higher id first.
		return Application.getInstance().getDaoSession(eventId).getPushNotificationDao().queryBuilder()
				.where(PushNotificationDao.Properties.Status.notEq(EventSummaryData.STATUS_DELETED))
				.orderDesc(PushNotificationDao.Properties.Date, PushNotificationDao.Properties.Id).list();
	}
}
