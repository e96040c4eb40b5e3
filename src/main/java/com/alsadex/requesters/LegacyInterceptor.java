/*
 * Adds the Api-Key header from ApiKeyProvider, asks for gzip or deflate encoding, and adds device
 * and locale query parameters, with the brand sent as "marque". It adds no event, version or token
 * parameters. It keeps no state, so one instance can be shared.
 */
package com.alsadex.requesters;

import com.alsadex.utils.ApiKeyProvider;
import com.alsadex.utils.DeviceUtils;

import java.util.Locale;

import retrofit.RequestInterceptor;

final class LegacyInterceptor implements RequestInterceptor {
	@Override
	public void intercept(RequestFacade requestFacade) {
		requestFacade.addHeader("Api-Key", ApiKeyProvider.get());
		requestFacade.addHeader("Accept-Encoding", "deflate,gzip");
		requestFacade.addQueryParam("lang", Locale.getDefault().getLanguage());
		requestFacade.addQueryParam("appVersion", DeviceUtils.getAppVersion());
		requestFacade.addQueryParam("idPhone", DeviceUtils.getDeviceId());
		requestFacade.addQueryParam("OSVersion", DeviceUtils.getOsVersion());
		requestFacade.addQueryParam("marque", DeviceUtils.getBrand());
		requestFacade.addQueryParam("model", DeviceUtils.getModel());
		requestFacade.addQueryParam("screen", DeviceUtils.getScreen());
	}
}
