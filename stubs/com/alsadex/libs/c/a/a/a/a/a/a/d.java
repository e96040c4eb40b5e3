package com.alsadex.libs.c.a.a.a.a.a.a;

import android.widget.TextView;

import com.alsadex.libs.c.a.a.a.a.a.a.b.AbstractValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls under the names it calls them by. The checks of one field, in order;
 * the first that fails shows its message as the field's error.
 */
public class d extends AbstractValidate {

    private final TextView field;
    private final List<AbstractValidator> validators = new ArrayList<>();

    public d(TextView field) {
        this.field = field;
    }

    /** Adds a check. */
    public void a(AbstractValidator validator) {
        validators.add(validator);
    }

    @Override
    public boolean isValid() {
        for (AbstractValidator validator : validators) {
            if (!validator.isValid(field.getText().toString())) {
                field.setError(validator.getMessage());
                return false;
            }
        }
        field.setError(null);
        return true;
    }
}
