package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. A check of a field's text, with the
 * message shown when it fails (in English).
 */
public abstract class AbstractValidator {

    private final String message;

    protected AbstractValidator(Context context, String message) {
        this.message = message;
    }

    public abstract boolean isValid(String text);

    public String getMessage() {
        return message;
    }
}
