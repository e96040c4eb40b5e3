/*
 * Opens a mail app with a message addressed to the given e-mail; fromParts encodes the address as
 * the mailto URI's scheme-specific part.
 */
package com.alsadex.common.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Writes an e-mail to an address.
 */
public class EmailAction extends IntentAction
{
	public EmailAction(Context context, String email)
	{
		super(context, Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
	}
}
