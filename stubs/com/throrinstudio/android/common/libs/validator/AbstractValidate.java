package com.throrinstudio.android.common.libs.validator;

/**
 * Replacement for a small form-validation library the app used, which can't be had: own code, with
 * the members the app calls. A rule over one or more fields of a
 * form; checking it shows its error on the fields that break it.
 */
public abstract class AbstractValidate {

    /** Checks the fields, showing or clearing their errors; true when they pass. */
    public abstract boolean isValid();
}
