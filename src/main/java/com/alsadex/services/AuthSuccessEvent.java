package com.alsadex.services;

/**
 * Posted by SignInUpService when a sign in or sign up went through; the account is stored when the
 * server gave tokens.
 */
public class AuthSuccessEvent {
    public final long eventId;

    public AuthSuccessEvent(long eventId) {
        this.eventId = eventId;
    }
}
