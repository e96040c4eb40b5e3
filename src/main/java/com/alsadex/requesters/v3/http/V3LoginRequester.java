package com.alsadex.requesters.v3.http;

import com.alsadex.Application;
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
 * Networking login (POST /v3/login) with a badge, a Xing id or a visitor code, as the driver
 * says: the reply is the attendee's card (V3Service.LoginResult JSON) or "ko" when refused.
 */
public class V3LoginRequester extends LegacyHttpRequester {

	/** login and password are sent only when given; the badge drivers leave them null. */
	public InputStream login(long eventId, String driver, String login, String password, String badge)
			throws RequestException, NoNetworkException {
		checkNetwork();
		List<NameValuePair> nvps = buildRequestParams(eventId);
		nvps.add(new BasicNameValuePair("driver", driver));
		nvps.add(new BasicNameValuePair("badge", badge));
		if (login != null) {
			nvps.add(new BasicNameValuePair("login", login));
		}
		if (password != null) {
			nvps.add(new BasicNameValuePair("password", password));
		}
		HttpPost method = new HttpPost(Application.getEndpoint() + "/v3/login");
		try {
			method.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RequestException(e);
		}
		addCommonHeaders(method);
		return executeForStream(createHttpClient(), method, "Logging in");
	}
}
