/*
 * Retrofit runs intercept before sending each request of a client built with it, adding this
 * header.
 */
package com.alsadex.requesters;

import com.alsadex.utils.ApiKeyProvider;

import retrofit.RequestInterceptor;

/**
 * Adds only the API key header.
 */
public class ApiKeyInterceptor implements RequestInterceptor {
	@Override
	public void intercept(RequestFacade requestFacade) {
		requestFacade.addHeader("api-key", ApiKeyProvider.get());
	}
}
