package com.alsadex.services;

/**
 * A networking login of the event failed. Codes as V3LoginService sets them: 0 refused, 1 no
 * connection, 2 request or reply failure.
 */
public class LoginErrorEvent {

    private final long eventId;
    private final String message;
    private final int code;

    public LoginErrorEvent(long eventId, String message, int code) {
        this.eventId = eventId;
        this.message = message;
        this.code = code;
    }

    public long getEventId() {
        return eventId;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
