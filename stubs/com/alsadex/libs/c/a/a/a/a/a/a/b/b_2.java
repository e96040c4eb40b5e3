package com.alsadex.libs.c.a.a.a.a.a.a.b;

import android.content.Context;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls under the names it calls them by. The field must hold more than blanks.
 */
public class b_2 extends AbstractValidator {

    public b_2(Context context) {
        super(context, "This field is required");
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().length() > 0;
    }
}
