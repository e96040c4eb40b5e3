/*
 * Base of the actions that start another app's activity for a URI. Subclasses only choose the
 * intent action and the URI, and execute() starts the intent from the stored context.
 */
package com.alsadex.common.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

/**
 * Starts an activity for a URI (dial, write to, show on a map).
 */
abstract class IntentAction implements Executable
{
	private final Context context;
	private final String action;
	private final Uri uri;

	IntentAction(Context context, String action, Uri uri)
	{
		this.context = context;
		this.action = action;
		this.uri = uri;
	}

	@Override
	public void execute()
	{
		try
		{
			context.startActivity(new Intent(action, uri));
		}
		catch (ActivityNotFoundException e)
		{
			// When no installed app handles the intent, the failure is only logged, so the tap
			// does nothing.
			Timber.w(e, "No activity for %s", uri);
		}
	}
}
