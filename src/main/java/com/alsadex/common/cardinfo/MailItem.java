/*
 * Business card entry for an e-mail address; a tap opens a mail app with a message addressed to
 * it.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.heidelberg.diabeteskongress.R;

/**
 * An e-mail address; a tap writes to it.
 */
public class MailItem extends InfoItem {

    public MailItem(Activity activity, String value) {
        super(activity, value);
    }

    @Override
    public int getLabel() {
        return R.string.card_mail;
    }

    @Override
    public Intent getIntent() {
        // SENDTO with a mailto URI limits the choice to mail apps; InfoItem has already trimmed
        // the value.
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
    }
}
