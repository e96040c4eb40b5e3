package com.alsadex.common.actions;

import android.content.Context;
import android.net.Uri;

import com.alsadex.common.events.navigation.WebViewEvent;

import de.greenrobot.event.EventBus;

/**
 * Opens a web page in the app (the screen on show answers the WebViewEvent with its web view
 * dialog).
 */
public class UrlAction implements Executable
{
	private final String title;
	private final Uri url;

	private UrlAction(String title, Uri url)
	{
		this.title = title;
		this.url = url;
	}

	/**
	 * A URL without scheme is taken as http.
	 */
	public static Executable create(Context context, String url, String title, long eventId)
	{
		Uri uri = Uri.parse(url);
		return new UrlAction(title, uri.getScheme() == null ? Uri.parse("http://" + url) : uri);
	}

	@Override
	public void execute()
	{
		EventBus.getDefault().post(new WebViewEvent(title, url));
	}
}
