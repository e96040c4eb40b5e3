package com.alsadex.mappers.exception;

/** A body that could not be read into the event's database. */
public class MappingException extends Exception {

    public MappingException() {
        super();
    }

    public MappingException(String message) {
        super(message);
    }

    public MappingException(Throwable cause) {
        super(cause);
    }

    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
