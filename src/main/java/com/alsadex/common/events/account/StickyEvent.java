package com.alsadex.common.events.account;

import android.content.Intent;

/**
 * Posted sticky when a background job needs the user's account: the screen that takes it signs
 * in, then starts the intent again.
 */
public class StickyEvent {

    private final Intent intent;
    private final long eventId;

    public StickyEvent(Intent intent, long eventId) {
        this.intent = intent;
        this.eventId = eventId;
    }

    public Intent getIntent() {
        return intent;
    }

    public long getEventId() {
        return eventId;
    }
}
