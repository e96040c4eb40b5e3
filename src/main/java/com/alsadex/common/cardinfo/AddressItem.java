/*
 * Business card entry for an address; a tap opens a map app that searches for the address.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.heidelberg.diabeteskongress.R;

/**
 * A postal address; a tap shows it on a map.
 */
public class AddressItem extends InfoItem {

    public AddressItem(Activity activity, String value) {
        super(activity, value);
    }

    @Override
    public int getLabel() {
        return R.string.card_address;
    }

    @Override
    public Intent getIntent() {
        // The address is encoded into the geo URI's query, so "Main St 1" becomes
        // "geo:0,0?q=Main%20St%201" and the map app places it by search.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value)));
    }
}
