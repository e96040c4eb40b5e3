package com.alsadex.exceptions;

/**
 * The device has no GPS to ask.
 */
public class GpsException extends Exception {

    public GpsException(String message) {
        super(message);
    }
}
