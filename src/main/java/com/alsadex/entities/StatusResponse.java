package com.alsadex.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The server's answer to a request: success, or the error to show. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResponse {

    private boolean success;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
