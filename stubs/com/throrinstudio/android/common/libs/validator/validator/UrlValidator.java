package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. The field, when filled in, must hold
 * a web address.
 */
public class UrlValidator extends AbstractValidator {

    public UrlValidator(Context context) {
        super(context, "Enter a valid web address");
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().isEmpty() || Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
