package com.alsadex.libs.c.a.a.a.a.a.a.b;

import android.content.Context;
import android.util.Patterns;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls under the names it calls them by. The field, when filled in, must hold
 * a web address.
 */
public class d extends AbstractValidator {

    public d(Context context) {
        super(context, "Enter a valid web address");
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().isEmpty() || Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
