/*
 * Gives each instance its own OkHttpClient with 60-second connect and read timeouts, and adds
 * AccessTokenInterceptor unless false is passed.
 */
package com.alsadex.requesters;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.client.OkClient;

/**
 * 
 * 
 * Client force with timeout
 * 
 */
public class TimeoutOkClient extends OkClient {

	public TimeoutOkClient() {
		this(true);
	}
	public TimeoutOkClient(boolean withAuthInterceptor) {
		super(createClient(withAuthInterceptor));
	}

	private static OkHttpClient createClient(boolean withAuthInterceptor) {
		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(60000L, TimeUnit.MILLISECONDS);
		client.setReadTimeout(60000L, TimeUnit.MILLISECONDS);
		if (withAuthInterceptor) {
			client.interceptors().add(new AccessTokenInterceptor());
		}

		return client;
	}

}
