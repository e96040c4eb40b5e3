/*
 * Carries an error message to show the user, with an optional title.
 */
package com.alsadex.common.events.errors;

/** An error to show the user. */
public class ErrorMessageEvent {

    public final String title;
    public final String message;

    public ErrorMessageEvent(String message) {
        // Without a title, the title field stays null.
        this(null, message);
    }

    public ErrorMessageEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
