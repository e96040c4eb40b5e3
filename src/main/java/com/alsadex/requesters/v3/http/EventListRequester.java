package com.alsadex.requesters.v3.http;

import com.alsadex.Application;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The events the launcher lists (GET /v3/events), filtered by a search text in name or place.
 */
public class EventListRequester extends LegacyHttpRequester {

	/**
	 * A null search lists them all. byKey tells that search is "@KEY", the key of private events,
	 * which the server reads from the same parameter. eventId is sent as idEvent ("0" for none).
	 */
	public InputStream fetch(String search, String eventId, boolean byKey) throws RequestException, NoNetworkException {
		checkNetwork();
		List<NameValuePair> nvps = buildRequestParams(Long.parseLong(eventId));
		if (search != null) {
			nvps.add(new BasicNameValuePair("search", search));
		}
		HttpGet method = new HttpGet(Application.getEndpoint() + "/v3/events?" + URLEncodedUtils.format(nvps, "UTF-8"));
		addCommonHeaders(method);
		return executeForStream(createHttpClient(), method, byKey ? "Requesting private events" : "Requesting events");
	}
}
