package com.alsadex.common.events.sync;

/** A sync failed for want of network: the main screen shows it in a dialog. */
public class NetworkErrorEvent {

    public final String title;
    public final String message;

    public NetworkErrorEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
