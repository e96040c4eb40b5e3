package com.alsadex.requesters.v3.http;

import com.alsadex.Application;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for an account (and its mail key) for an event (POST /v3/account): the answer is a
 * success or an error (mapper RES_SUCCESS_ERROR).
 */
public class AccountHttpRequester extends LegacyHttpRequester {

	/**
	 * curEventId is the event on show (sent as idEvent), eventId the one the account is for.
	 * BadgeException is in the contract AccountRequester passes on as it is; nothing here throws it.
	 */
	public InputStream fetch(long curEventId, long eventId, String firstName, String lastName, String email, String fKeyApp)
			throws RequestException, NoNetworkException, BadgeException {
		checkNetwork();
		List<NameValuePair> nvps = buildRequestParams(curEventId);
		nvps.add(new BasicNameValuePair("eventId", String.valueOf(eventId)));
		nvps.add(new BasicNameValuePair("firstName", firstName));
		nvps.add(new BasicNameValuePair("lastName", lastName));
		nvps.add(new BasicNameValuePair("email", email));
		nvps.add(new BasicNameValuePair("fKeyApp", fKeyApp));
		HttpPost method = new HttpPost(Application.getEndpoint() + "/v3/account");
		try {
			method.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RequestException(e);
		}
		addCommonHeaders(method);
		return executeForStream(createHttpClient(), method, "Requesting an account");
	}
}
