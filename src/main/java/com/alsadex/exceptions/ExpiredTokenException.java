package com.alsadex.exceptions;

/**
 * The server rejected the access token as expired; callers invalidate it and try again. Unchecked,
 * so it can come out of the Retrofit services.
 */
public class ExpiredTokenException extends RuntimeException {

    public ExpiredTokenException(String message) {
        super(message);
    }
}
