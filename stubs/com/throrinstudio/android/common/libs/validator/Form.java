package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. A form: the rules of its fields.
 */
public class Form {

    private final List<AbstractValidate> validates = new ArrayList<>();

    /** Adds a rule. */
    public void addValidates(AbstractValidate validate) {
        validates.add(validate);
    }

    /** Checks every rule, so that each field shows its own error; true when all pass. */
    public boolean validate() {
        boolean valid = true;
        for (AbstractValidate validate : validates) {
            valid &= validate.isValid();
        }
        return valid;
    }
}
