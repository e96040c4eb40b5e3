package com.alsadex.exceptions;

/**
 * Sign-in refused until the account's e-mail address is confirmed. Unchecked, so it can come out
 * of the Retrofit services.
 */
public class EmailNotConfirmedException extends RuntimeException {

    public EmailNotConfirmedException(String message) {
        super(message);
    }
}
