package com.alsadex.requesters.v3.http;

import com.alsadex.requesters.HttpResponseBody;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Downloads an event file from the URL an update message gives, with its length for progress.
 */
public class FileRequester extends LegacyHttpRequester {

	public HttpResponseBody request(long eventId, String file) throws RequestException, NoNetworkException {
		checkNetwork();
		HttpGet method = new HttpGet(file + (file.contains("?") ? "&" : "?")
				+ URLEncodedUtils.format(buildRequestParams(eventId), "UTF-8"));
		addCommonHeaders(method);
		return executeForResponse(createHttpClient(), method, "Downloading event file");
	}
}
