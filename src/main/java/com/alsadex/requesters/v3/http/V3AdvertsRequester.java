/*
 * Fetches an event's adverts with a GET whose query carries only the common request parameters,
 * and returns the reply stream unread for the caller to parse.
 */
package com.alsadex.requesters.v3.http;

import com.alsadex.Application;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The adverts of an event (GET /v3/adverts).
 */
public class V3AdvertsRequester extends LegacyHttpRequester {

	public InputStream getAdverts(int eventId) throws RequestException, NoNetworkException {
		checkNetwork();
		// The query is built as for the update request; only the path and the log label differ.
		HttpGet method = new HttpGet(Application.getEndpoint() + "/v3/adverts?"
				+ URLEncodedUtils.format(buildRequestParams(eventId), "UTF-8"));
		addCommonHeaders(method);
		return executeForStream(createHttpClient(), method, "Requesting adverts");
	}
}
