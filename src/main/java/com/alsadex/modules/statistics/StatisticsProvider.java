package com.alsadex.modules.statistics;

import android.content.Context;

import com.alsadex.Application;
import com.alsadex.dao.PushNotificationDao;
import com.alsadex.lns.EventSummaryData;
import com.alsadex.models.PushNotification;
import com.alsadex.models.Statistic;
import com.alsadex.utils.JsonMapperProvider;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics worked out from the event's database at send time, sent beside the stored ones
 * and kept: "notifications", the ids of the notifications read and of those deleted.
 */
public class StatisticsProvider {

    private static StatisticsProvider instance;

    public static synchronized StatisticsProvider getInstance() {
        if (instance == null) {
            instance = new StatisticsProvider();
        }
        return instance;
    }

    /** Empty while the user has read or deleted no notification. */
    public List<Statistic> getStatistics(Context context, long eventId) {
        List<PushNotification> handled = ((Application) context.getApplicationContext()).getDaoSession(eventId)
                .getPushNotificationDao().queryBuilder()
                .where(PushNotificationDao.Properties.Status.ge(EventSummaryData.STATUS_READ)).list();
        List<Statistic> statistics = new ArrayList<>();
        if (!handled.isEmpty()) {
            ObjectNode data = JsonMapperProvider.getMapper().createObjectNode();
            ArrayNode read = data.putArray("read");
            ArrayNode deleted = data.putArray("deleted");
            for (PushNotification notification : handled) {
                (notification.getStatus() == EventSummaryData.STATUS_DELETED ? deleted : read).add(notification.getId());
            }
            statistics.add(new Statistic(null, "notifications", data.toString()));
        }
        return statistics;
    }
}
