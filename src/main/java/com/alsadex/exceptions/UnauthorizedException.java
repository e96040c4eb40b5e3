package com.alsadex.exceptions;

/**
 * The server rejected the access token as invalid; callers drop the account and go on without a
 * token. Unchecked, so it can come out of the Retrofit services.
 */
public class UnauthorizedException extends RuntimeException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
