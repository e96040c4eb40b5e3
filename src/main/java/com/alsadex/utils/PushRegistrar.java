package com.alsadex.utils;

import android.content.Context;

import com.alsadex.Application;

/**
 * Stand-in for push registration: the device's push service (Play services) is not rebuilt here,
 * so registering only records, per event, the notification setting ("notif_status") the device
 * registered with; nothing is sent and no push arrives. Application.needsPushRegistration() and
 * needsPushUpdate() read what it records.
 */
public final class PushRegistrar {

    private PushRegistrar() {
    }

    public static void register(Context context, long eventId) {
        Application application = (Application) context.getApplicationContext();
        application.getPreferences().edit()
                .putBoolean("push_registered_" + eventId, application.getPreferences().getBoolean("notif_status", true)).apply();
    }

    /** After the notification setting changed. */
    public static void updateRegistration(Context context, long eventId) {
        register(context, eventId);
    }
}
