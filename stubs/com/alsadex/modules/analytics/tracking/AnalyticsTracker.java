package com.alsadex.modules.analytics.tracking;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for the page tracker, which reports the screens seen to an outside analytics service
 * that is not rebuilt here: it only logs what would be sent. It holds only the members called.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance(Context context) {
        return instance;
    }

    /** A screen was seen: its level and name. */
    public void trackPage(String level, String name) {
        Timber.d("Analytics page %s %s", level, name);
    }

    /** Sends what is queued. */
    public void flush() {
        Timber.d("Analytics flush");
    }
}
