/*
 * Business card entry for a phone number; a tap opens the dialer with the number and leaves the
 * call to the user.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.heidelberg.diabeteskongress.R;

/**
 * A phone number; a tap dials it.
 */
public class PhoneItem extends InfoItem {

    public PhoneItem(Activity activity, String value) {
        super(activity, value);
    }

    @Override
    public int getLabel() {
        return R.string.card_phone;
    }

    @Override
    public Intent getIntent() {
        // ACTION_DIAL needs no call permission; fromParts encodes the trimmed number as the tel
        // URI.
        return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null));
    }
}
