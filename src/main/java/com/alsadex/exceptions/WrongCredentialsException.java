package com.alsadex.exceptions;

/**
 * Sign-in refused: wrong e-mail or password. Unchecked, so it can come out of the Retrofit
 * services.
 */
public class WrongCredentialsException extends RuntimeException {

    public WrongCredentialsException(String message) {
        super(message);
    }
}
