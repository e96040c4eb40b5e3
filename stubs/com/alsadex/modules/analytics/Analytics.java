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

    /** A session of the event's screens, from start to end (milliseconds). */
    public void trackSession(long eventId, long start, long end) {
        Logger.debug("Analytics session %d %d-%d", eventId, start, end);
    }

    /** The user left the event. */
    public void trackEventExit(long eventId) {
        Logger.debug("Analytics event exit %d", eventId);
    }

    /** The sign-in screen closed: signed in, or left. */
    public void trackAuth(long eventId, boolean done) {
        Logger.debug("Analytics auth %d %s", eventId, done);
    }

    /** An LNS list of the event was opened. */
    public void trackLnsList(long eventId, String module) {
        Logger.debug("Analytics lns list %d %s", eventId, module);
    }
}
