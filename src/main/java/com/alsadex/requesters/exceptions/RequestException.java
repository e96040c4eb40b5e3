package com.alsadex.requesters.exceptions;

/**
 * A legacy HTTP request failed (bad status, protocol or I/O error).
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
