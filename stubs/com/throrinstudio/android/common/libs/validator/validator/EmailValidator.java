package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. The field, when filled in, must hold
 * an e-mail address.
 */
public class EmailValidator extends AbstractValidator {

    public EmailValidator(Context context) {
        super(context, "Enter a valid e-mail address");
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().isEmpty() || Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
