package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.PushNotificationDao;
import com.alsadex.models.PushNotification;

import java.util.List;

/**
 * The event's notifications as the app keeps them: status 0 is new, 2 read, 3 deleted.
 */
public class EventSummaryData extends BaseModule {

    public static final int STATUS_READ = 2;
    public static final int STATUS_DELETED = 3;

    private final long eventId;

    public EventSummaryData(long eventId) {
        this.eventId = eventId;
    }

    public static String getModuleKey() {
        return "notifications";
    }

    private PushNotificationDao getDao() {
        return Application.getInstance().getDaoSession(eventId).getPushNotificationDao();
    }

    /** The number of notifications not read yet. */
    public int getSummaryHeader() {
        return (int) getDao().queryBuilder().where(PushNotificationDao.Properties.Status.lt(STATUS_READ)).count();
    }

    /** The latest notification not deleted, or null. */
    public PushNotification getSummaryContent() {
        final List<PushNotification> latest = getDao().queryBuilder()
                .where(PushNotificationDao.Properties.Status.notEq(STATUS_DELETED))
                .orderDesc(PushNotificationDao.Properties.Date, PushNotificationDao.Properties.Id).limit(1).list();
        return latest.isEmpty() ? null : latest.get(0);
    }

    /** A notification the user opened: kept, as read. */
    public void handleNotification(PushNotification notification) {
        notification.setStatus(STATUS_READ);
        getDao().insertOrReplace(notification);
    }

    /**
     * Stores the notifications fetched from the server. One already kept keeps its status, so
     * what was read or deleted stays so.
     */
    public boolean saveNotifications(final List<PushNotification> notifications) {
        final PushNotificationDao dao = getDao();
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (PushNotification notification : notifications) {
                    final PushNotification kept = notification.getId() == null ? null : dao.load(notification.getId());
                    if (kept != null) {
                        notification.setStatus(kept.getStatus());
                    }
                    dao.insertOrReplace(notification);
                }
            }
        });
        return true;
    }
}
