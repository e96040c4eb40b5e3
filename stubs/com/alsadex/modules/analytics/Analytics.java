package com.alsadex.modules.analytics;

import timber.log.Timber;

/**
 * Stand-in for the app's analytics, which report to an outside analytics service that is not
 * rebuilt here: it only logs what would be sent, so the code that tracks runs. It holds only the
 * members called.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label, Long value, String extra) {
        Timber.d("Analytics event %s/%s %s %s %s", category, action, label, value, extra);
    }

    public void trackView(long eventId, String entityId) {
        Timber.d("Analytics view %d %s", eventId, entityId);
    }

    public void trackStabilo(long eventId, String entityId) {
        Timber.d("Analytics stabilo %d %s", eventId, entityId);
    }

    public void trackNote(long eventId, String entityId) {
        Timber.d("Analytics note %d %s", eventId, entityId);
    }

    public void logShare(long eventId, String entityId) {
        Timber.d("Analytics share %d %s", eventId, entityId);
    }

    public void trackLnsList(long eventId, String moduleId) {
        Timber.d("Analytics lns list %d %s", eventId, moduleId);
    }

    public void trackLnsList(long eventId, String categoryId, String sortType, String sortFieldDescriptionId) {
        Timber.d("Analytics lns list %d %s %s %s", eventId, categoryId, sortType, sortFieldDescriptionId);
    }

    public void trackModule(long eventId, String moduleId) {
        Timber.d("Analytics module %d %s", eventId, moduleId);
    }

    public void trackVisit(long eventId, String visitId) {
        Timber.d("Analytics visit %d %s", eventId, visitId);
    }

    /** A session of the event's screens, from start to end (milliseconds). */
    public void trackSession(long eventId, long start, long end) {
        Timber.d("Analytics session %d %d-%d", eventId, start, end);
    }

    /** The user left the event. */
    public void trackEventExit(long eventId) {
        Timber.d("Analytics event exit %d", eventId);
    }

    /** The sign-in screen closed: signed in, or left. */
    public void trackAuth(long eventId, boolean done) {
        Timber.d("Analytics auth %d %s", eventId, done);
    }

    /** A module's screen was shown. */
    public void trackScreen(long eventId, String moduleId) {
        Timber.d("Analytics screen %d %s", eventId, moduleId);
    }

    /** A plan was shown. */
    public void trackMapView(long eventId, String planId) {
        Timber.d("Analytics map %d %s", eventId, planId);
    }

    /** A route was asked for between two places. */
    public void trackRoute(long eventId, String from, String to) {
        Timber.d("Analytics route %d %s %s", eventId, from, to);
    }
}
