package com.throrinstudio.android.common.libs.validator;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. Two fields of which at least one must
 * be filled in (blanks do not count); otherwise both show the error.
 */
public class OrTwoRequiredValidate extends AbstractValidate {

    private static final String MESSAGE = "Fill in at least one of these two fields";

    private final TextView first;
    private final TextView second;

    public OrTwoRequiredValidate(TextView first, TextView second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isValid() {
        final boolean valid = !TextUtils.isEmpty(first.getText().toString().trim())
                || !TextUtils.isEmpty(second.getText().toString().trim());
        first.setError(valid ? null : MESSAGE);
        second.setError(valid ? null : MESSAGE);
        return valid;
    }
}
