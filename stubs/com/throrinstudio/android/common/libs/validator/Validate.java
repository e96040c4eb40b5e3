package com.throrinstudio.android.common.libs.validator;

import android.widget.TextView;

import com.throrinstudio.android.common.libs.validator.validator.AbstractValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. The checks of one field, in order;
 * the first that fails shows its message as the field's error.
 */
public class Validate extends AbstractValidate {

    private final TextView field;
    private final List<AbstractValidator> validators = new ArrayList<>();

    public Validate(TextView field) {
        this.field = field;
    }

    /** Adds a check. */
    public void addValidator(AbstractValidator validator) {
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
