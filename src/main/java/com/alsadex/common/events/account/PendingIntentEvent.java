package com.alsadex.common.events.account;

import android.content.Intent;

/** A service intent to start again once the user's account is ready. */
public class PendingIntentEvent {

    private final Intent intent;

    public PendingIntentEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
