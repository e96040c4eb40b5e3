package com.alsadex.common.events.messages;

/** A warning to show the user as a notice. */
public class WarningMessageEvent {

    public final String message;

    public WarningMessageEvent(String message) {
        this.message = message;
    }
}
