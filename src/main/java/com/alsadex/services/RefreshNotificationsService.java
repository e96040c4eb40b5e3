/*
 * Refreshes an event's push notifications in the background: it throttles requests to one per five
 * minutes per event unless forced, downloads the list through the event's V4 client, resets each
 * status and saves them. It posts RefreshStateEvent true before the request and false after it,
 * plus NotificationsRefreshEvent when the save succeeds. The last successful request time is kept
 * in the application preferences under a key that includes the event id.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.errors.ErrorMessageEvent;
import com.alsadex.common.events.notifications.NotificationsRefreshEvent;
import de.greenrobot.event.EventBus;
import com.alsadex.mappers.exception.V4ServerException;
import com.alsadex.models.PushNotification;
import com.alsadex.requesters.v4.EventV4Client;
import com.alsadex.lns.EventSummaryData;
import com.heidelberg.diabeteskongress.R;
import timber.log.Timber;

import java.util.List;

import retrofit.RetrofitError;

public class RefreshNotificationsService extends IntentService {

    private static final String KEY_EVENT_ID = "key_event_id";
    private static final String KEY_FORCE = "key_force";

    /**
     * Queues a refresh; with force true the five-minute throttle is bypassed and network errors
     * are reported to the user.
     */
    public static void startRefresh(Context context, long eventId, boolean force) {
        Intent intent = new Intent(context, RefreshNotificationsService.class);
        intent.putExtra(KEY_EVENT_ID, eventId);
        intent.putExtra(KEY_FORCE, force);
        context.startService(intent);
    }

    public RefreshNotificationsService() {
        super(RefreshNotificationsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long eventId = intent.getLongExtra(KEY_EVENT_ID, 0);
        boolean force = intent.getBooleanExtra(KEY_FORCE, false);

        // A missing event id extra reads as 0 and ends the request before anything is posted.
        if (eventId == 0) {
            return;
        }

        Application application = ((Application) getApplicationContext());
        // Reads a per-event timestamp, for example key_date_last_request_42; an absent key reads
        // as 0, so the first call is never throttled.
        long lastTime = application.getPreferences().getLong(String.format("key_date_last_request_%d", eventId), 0);
        long currentTime = System.currentTimeMillis();

        // refresh at most every 5 minutes unless forced
        if (!force && currentTime - lastTime < 5 * 60 * 1000) {
            return;
        }

        EventV4Client v4Client = application.getV4Client(eventId);
        EventSummaryData summaryData = new EventSummaryData(eventId);

        EventBus.getDefault().post(new RefreshStateEvent(eventId, true));

        try {
            List<PushNotification> notifications = v4Client.getNotifications();
            boolean saved;
            for (PushNotification pn : notifications) {
                // Every downloaded notification is saved with status 0, whatever state it had
                // before.
                pn.setStatus(0);
            }
            saved = summaryData.saveNotifications(notifications);

            // The timestamp advances only after a successful save, so a failed save can be retried
            // without waiting five minutes.
            if (saved) {
                application.getPreferences().edit().putLong(String.format("key_date_last_request_%d", eventId), System.currentTimeMillis()).apply();
                EventBus.getDefault().post(new NotificationsRefreshEvent(eventId));
            }

        } catch (RetrofitError e) {
            Timber.w(e, "Error while getting notifications");
            // Only a forced refresh that failed without any server response shows the
            // no-connection message.
            if (force && e.getResponse() == null && e.isNetworkError()) {
                EventBus.getDefault().post(new ErrorMessageEvent(getString(R.string.err_no_connection)));
            }
        } catch (V4ServerException e) {
            Timber.e(e, "V4ServerException while getting notifications, force=%s", force ? "true" : "false");
        }
        // Reached after success and after either caught exception, so listeners can always clear
        // the refreshing state.
        EventBus.getDefault().post(new RefreshStateEvent(eventId, false));

    }
}
