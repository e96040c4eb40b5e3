package com.alsadex.services;

/**
 * Posted by SignInUpService when a sign in or sign up failed; message is what the sign-in screen
 * shows.
 */
public class AuthErrorEvent {
    public final long eventId;
    public final String message;

    public AuthErrorEvent(long eventId, String message) {
        this.eventId = eventId;
        this.message = message;
    }
}
