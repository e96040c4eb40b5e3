/*
 * Requests a badge over the legacy Apache HttpClient path, using the request description held by
 * the Badge: its URL, its method, the name of its input field and fixed extra parameters in
 * k=v&k=v form. The first vararg is sent under the input name and the extra parameters follow. The
 * request is sent as a UTF-8 form POST or as a GET query string, and the response stream is
 * returned open to the caller.
 */
package com.alsadex.requesters.v3.http;

import com.alsadex.exceptions.BadgeException;
import com.alsadex.models.Badge;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;

public class BadgeRequester extends LegacyHttpRequester {

	private Badge badge;

	public BadgeRequester(Badge badge) {
		this.badge = badge;

	}

	@SneakyThrows
	public InputStream requestBadge(long eventId, Object... values) {
		InputStream resultStream = null;

		// A null varargs array returns null without any request; an empty one fails at values[0]
		// and becomes BadgeException, as does a null first value.
		if (values != null) {
			try {
				values[0].toString();
			} catch (Exception err) {
				throw new BadgeException("Bad Badge Id", err);
			}

			try {
				// checkNetwork throws NoNetworkException instead of returning false when there is
				// no usable network, and that exception is rethrown below.
				if (!checkNetwork()) {
					return null;
				}
				HttpClient client = createHttpClient();

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair(badge.getInput(), values[0].toString()));

				if (badge.getParams() != null && badge.getParams().length() > 0) {
					String[] params = badge.getParams().split("&");
					for (String param : params) {
						if (param != null && param.length() > 0) {
							// Example: "a=1&b=&c=1=2" sends a=1 and c=1. "b=" splits to one
							// element and is skipped, and extra "=" parts are dropped.
							String[] keyValue = param.split("=");
							if (keyValue.length >= 2) {
								nvps.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
							}
						}
					}
				}

				HttpUriRequest http = null;

				// The match is case-sensitive, so any value other than exactly POST or GET leaves
				// http null and the method returns null.
				if (badge.getMethod().equals("POST")) {
					HttpPost method = new HttpPost(badge.getUrl());
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
					method.setEntity(formEntity);

					http = method;

				} else if (badge.getMethod().equals("GET")) {
					String url = badge.getUrl();
					String paramUrl = URLEncodedUtils.format(nvps, "UTF-8");

					// With input "code", value 42 and params "x=y", this requests url?code=42&x=y.
					HttpGet method = new HttpGet(url + "?" + paramUrl);

					http = method;

				}

				if (http != null) {
					// HttpPost and HttpGet both extend AbstractHttpMessage, so the cast holds for
					// either branch.
					addCommonHeaders((AbstractHttpMessage) http);
					resultStream = executeForStream(client, http, "Requesting badge");
				}

			} catch (NoNetworkException noNetworkErr) {
				// The exception is passed on unchanged, while an encoding failure is wrapped in
				// RequestException.
				throw noNetworkErr;
			} catch (UnsupportedEncodingException uee) {
				throw new RequestException(uee);
			}

		}

		return resultStream;
	}

}
