/*
 * Business card entry for the company; a tap does nothing, because getIntent keeps the base
 * class's null.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;

import com.heidelberg.diabeteskongress.R;

/**
 * The company.
 */
public class CompanyItem extends InfoItem {

    public CompanyItem(Activity activity, String value) {
        super(activity, value);
    }

    @Override
    public int getLabel() {
        return R.string.card_company;
    }
}
