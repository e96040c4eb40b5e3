package com.alsadex.requesters.exceptions;

/**
 * No usable network for a request. Not a RequestException: callers catch the two apart.
 */
public class NoNetworkException extends Exception {

    public NoNetworkException(String message) {
        super(message);
    }

    public NoNetworkException(Throwable cause) {
        super(cause);
    }
}
