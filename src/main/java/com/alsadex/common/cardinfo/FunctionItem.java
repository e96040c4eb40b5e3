/*
 * Business card entry for the job title; a tap does nothing, because getIntent keeps the base
 * class's null.
 */
package com.alsadex.common.cardinfo;

import android.app.Activity;

import com.heidelberg.diabeteskongress.R;

/**
 * The function (job title).
 */
public class FunctionItem extends InfoItem {

    public FunctionItem(Activity activity, String value) {
        super(activity, value);
    }

    @Override
    public int getLabel() {
        return R.string.card_function;
    }
}
