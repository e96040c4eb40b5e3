package com.alsadex.libs.c.a.a.a.a.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls under the names it calls them by. A form: the rules of its fields.
 */
public class c_2 {

    private final List<AbstractValidate> validates = new ArrayList<>();

    /** Adds a rule. */
    public void a(AbstractValidate validate) {
        validates.add(validate);
    }

    /** Checks every rule, so that each field shows its own error; true when all pass. */
    public boolean a() {
        boolean valid = true;
        for (AbstractValidate validate : validates) {
            valid &= validate.isValid();
        }
        return valid;
    }
}
