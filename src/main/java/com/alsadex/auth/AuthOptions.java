package com.alsadex.auth;

/**
 * What a sign-in is for: the event, and the login and password to suggest (may be null).
 */
public class AuthOptions {
    private final long eventId;
    private final String hintLogin;
    private final String hintPassword;

    public AuthOptions(long eventId, String hintLogin, String hintPassword) {
        this.eventId = eventId;
        this.hintLogin = hintLogin;
        this.hintPassword = hintPassword;
    }

    public long getEventId() {
        return eventId;
    }

    public String getHintLogin() {
        return hintLogin;
    }

    public String getHintPassword() {
        return hintPassword;
    }
}
