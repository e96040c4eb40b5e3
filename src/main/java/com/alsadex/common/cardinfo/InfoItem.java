package com.alsadex.common.cardinfo;

import android.app.Activity;
import android.content.Intent;

/**
 * One value of a business card (an address, a phone number...) with its label and what a tap on it
 * opens.
 */
public abstract class InfoItem {

    protected final Activity activity;
    protected final String value;

    protected InfoItem(Activity activity, String value) {
        this.activity = activity;
        this.value = value.trim();
    }

    public String getValue() {
        return value;
    }

    /** The label's string id. */
    public abstract int getLabel();

    /** What a tap opens, or null when a tap does nothing. */
    public Intent getIntent() {
        return null;
    }
}
