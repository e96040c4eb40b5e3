package com.alsadex.guri;

/**
 * One request read from an app URI, handed to what can open it.
 */
public interface UriHandler {

	/**
	 * @return whether the callback took the request
	 */
	boolean handle(UriCallback callback);
}
