package com.alsadex.exceptions;

/**
 * A call needing an access token was made without one; callers ask the user to sign in.
 * Unchecked, so it can come out of the Retrofit services.
 */
public class MissingTokenException extends RuntimeException {

    public MissingTokenException(String message) {
        super(message);
    }
}
