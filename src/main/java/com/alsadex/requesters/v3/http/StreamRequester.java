/*
 * Sends a GET to the update endpoint with the common event parameters in the query, and returns
 * the reply stream unread for the caller to parse.
 */
package com.alsadex.requesters.v3.http;

import com.alsadex.Application;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The update message of an event's file (GET /v3/update): which file to download, if any.
 */
public class StreamRequester extends LegacyHttpRequester {

	public InputStream request(long eventId) throws RequestException, NoNetworkException {
		checkNetwork();
		// The query holds only the parameters buildRequestParams makes for the event, form-encoded
		// in UTF-8.
		HttpGet method = new HttpGet(Application.getEndpoint() + "/v3/update?"
				+ URLEncodedUtils.format(buildRequestParams(eventId), "UTF-8"));
		addCommonHeaders(method);
		return executeForStream(createHttpClient(), method, "Requesting update message");
	}
}
