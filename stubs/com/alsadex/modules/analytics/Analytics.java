package com.alsadex.modules.analytics;

import logging.core.Logger;

/**
 * Stand-in for the app's analytics, which report to an outside analytics service that is not
 * rebuilt here: it only logs what would be sent, so the code that tracks runs. It holds only the
 * members called so far.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label, Long value, String extra) {
        Logger.debug("Analytics event %s/%s %s %s %s", category, action, label, value, extra);
    }

    /** A module's screen was shown. */
    public void trackScreen(long eventId, String moduleId) {
        Logger.debug("Analytics screen %d %s", eventId, moduleId);
    }

    /** A plan was shown. */
    public void trackMapView(long eventId, String planId) {
        Logger.debug("Analytics map %d %s", eventId, planId);
    }
}
