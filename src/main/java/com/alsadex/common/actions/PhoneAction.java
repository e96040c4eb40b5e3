/*
 * Opens the dialer with the number filled in; ACTION_DIAL places no call itself, so the user makes
 * the call.
 */
package com.alsadex.common.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Dials a phone number.
 */
public class PhoneAction extends IntentAction
{
	public PhoneAction(Context context, String phone)
	{
		super(context, Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
	}
}
