package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. The field must hold more than blanks.
 */
public class NotEmptyValidator extends AbstractValidator {

    public NotEmptyValidator(Context context) {
        super(context, "This field is required");
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().length() > 0;
    }
}
