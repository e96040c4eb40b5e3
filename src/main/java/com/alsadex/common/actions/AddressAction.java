package com.alsadex.common.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows a postal address on a map.
 */
public class AddressAction extends IntentAction
{
	public AddressAction(Context context, String address)
	{
		super(context, Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
	}
}
