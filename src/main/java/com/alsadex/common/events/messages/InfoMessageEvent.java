package com.alsadex.common.events.messages;

/** An information to show the user as a notice. */
public class InfoMessageEvent {

    public final String message;

    public InfoMessageEvent(String message) {
        this.message = message;
    }
}
