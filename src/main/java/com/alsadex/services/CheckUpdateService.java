package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.sync.SyncEvent;
import com.alsadex.common.events.sync.SyncStatus;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.update.UpdateManager;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

/**
 * Asks the server whether the event has newer content, and posts a SyncEvent when it has. An
 * update that did not finish makes the next check a forced one.
 */
public class CheckUpdateService extends IntentService {

    private static final String KEY_EVENT_ID = "key_event_id";

    public static void start(Context context, long eventId) {
        context.startService(new Intent(context, CheckUpdateService.class).putExtra(KEY_EVENT_ID, eventId));
    }

    public CheckUpdateService() {
        super(CheckUpdateService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final long eventId = intent.getLongExtra(KEY_EVENT_ID, 0);
        if (eventId == 0) {
            return;
        }
        try {
            final boolean force = !Application.getInstance().isEventUpToDate(eventId);
            if (UpdateManager.getInstance(eventId).checkForUpdates(force) != null) {
                EventBus.getDefault().post(new SyncEvent(eventId, SyncStatus.STARTED));
            }
        } catch (BadgeException e) {
            Timber.w(e, "Cannot check for updates of event %d", eventId);
        }
    }
}
