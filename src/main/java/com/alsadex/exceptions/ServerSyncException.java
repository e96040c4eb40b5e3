package com.alsadex.exceptions;

/**
 * The server refused a sync call for this event (e.g. unknown event or wrong code). Unchecked, so
 * it can come out of the Retrofit services.
 */
public class ServerSyncException extends RuntimeException {

    public ServerSyncException(String message) {
        super(message);
    }
}
