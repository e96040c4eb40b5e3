package com.alsadex.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What the server says of an update: the event file to fetch (v3) or whether the content is up
 * to date (v4), with a message and size to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateMessage {

    private String file;
    private String message;
    private String size;
    private String error;
    private boolean upToDate;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }
}
