package com.alsadex.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alsadex.common.events.account.StickyEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Downloads (key_isinit true) or updates (false) the content of the event key_event_id, one
 * InitUpdateRunnable per event at a time; several events may run side by side.
 */
public class MultipleInitUpdateIntentService extends Service {

    public static final String KEY_EVENT_ID = "key_event_id";
    public static final String KEY_IS_INIT = "key_isinit";

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<Long> running = new HashSet<>();

    public static Intent createIntent(Context context, long eventId, boolean init) {
        return new Intent(context, MultipleInitUpdateIntentService.class)
                .putExtra(KEY_EVENT_ID, eventId).putExtra(KEY_IS_INIT, init);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final long eventId = intent == null ? 0 : intent.getLongExtra(KEY_EVENT_ID, 0);
        synchronized (running) {
            if (eventId != 0 && running.add(eventId)) {
                executor.execute(new InitUpdateRunnable(this, eventId, intent.getBooleanExtra(KEY_IS_INIT, true)));
            } else if (running.isEmpty()) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    /** The event's run is over; the service stops when no run is left. */
    void finishTask(long eventId) {
        synchronized (running) {
            running.remove(eventId);
            if (running.isEmpty()) {
                stopSelf();
            }
        }
    }

    /** The run needs an account: the screen on show signs in, then starts the same run again. */
    void handleMissingToken(long eventId, boolean init) {
        EventBus.getDefault().postSticky(new StickyEvent(createIntent(this, eventId, init), eventId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
