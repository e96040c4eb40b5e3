/*
 * Server error body read by Jackson into an exception: the three JSON keys fill the fields, other
 * keys are ignored, and getMessage reports the developer text.
 */
package com.alsadex.mappers.exception;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "error" object of a v4 body: {"code":..,"devMsge":..,"userMsge":..}, thrown where it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V4ServerException extends RuntimeException {

    @JsonProperty("code")
    private int code;
    @JsonProperty("devMsge")
    private String devMessage;
    @JsonProperty("userMsge")
    private String userMessage;

    public int getCode() {
        return code;
    }

    public String getDevMessage() {
        return devMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }

    /**
     * Null when the body had no "devMsge"; the user text is reachable only through getUserMessage.
     */
    @Override
    public String getMessage() {
        return devMessage;
    }
}
