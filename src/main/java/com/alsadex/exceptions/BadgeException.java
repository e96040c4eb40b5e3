package com.alsadex.exceptions;

/**
 * A failure to show to the user: type 0 as a dialog with title and message, type 1 as a toast
 * (GEBaseActivity.onBadgeException).
 */
public class BadgeException extends Exception {

    private final String title;
    private final int type;

    public BadgeException(String message) {
        this(null, message, null, 0);
    }

    public BadgeException(String message, Throwable cause) {
        this(null, message, cause, 0);
    }

    public BadgeException(String title, String message, Throwable cause, int type) {
        super(message, cause);
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
