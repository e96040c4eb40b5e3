/*
 * Business card entry for a web address; a tap opens it in a browser.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.heidelberg.diabeteskongress.R;

/**
 * A web address; a tap opens it.
 */
public class SiteItem extends InfoItem {

    public SiteItem(Activity activity, String value) {
        super(activity, value);
    }

    @Override
    public int getLabel() {
        return R.string.card_site;
    }

    @Override
    public Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(value.contains("://") ? value : "http://" + value));
    }
}
