/*
 * Adds the same api-key header and device, locale and OS query parameters to every Retrofit
 * request, plus the app's init and current versions for the configured event. For a non-zero event
 * it also adds eventId and, when the account store holds one, access_token; AccessTokenInterceptor
 * later reads both back from the URL.
 */
package com.alsadex.requesters;

import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.utils.DeviceUtils;

import java.util.Locale;

import retrofit.RequestInterceptor;

public class ApiParamsInterceptor implements RequestInterceptor {
	/**
	 * A value of 0 means no event: the versions are still sent, but no eventId or token is added.
	 * createAuthService passes 0.
	 */
	private long eventId;

	public ApiParamsInterceptor(long eventId) {
		this.eventId = eventId;
	}

	@Override
	public void intercept(RequestFacade requestFacade) {
		requestFacade.addHeader("api-key", "YOUR_API_KEY");
		requestFacade.addQueryParam("lang", Locale.getDefault().getLanguage());
		requestFacade.addQueryParam("appVersion", DeviceUtils.getAppVersion());
		requestFacade.addQueryParam("idPhone", DeviceUtils.getDeviceId());
		requestFacade.addQueryParam("OSVersion", DeviceUtils.getOsVersion());
		requestFacade.addQueryParam("brand", DeviceUtils.getBrand());
		requestFacade.addQueryParam("model", DeviceUtils.getModel());
		requestFacade.addQueryParam("screen", DeviceUtils.getScreen());
		requestFacade.addQueryParam("OS", "android");

		requestFacade.addQueryParam("versionv3", String.valueOf(Application.getInstance().getInitVersion(eventId)));
		requestFacade.addQueryParam("versionv4", String.valueOf(Application.getInstance().getVersion(eventId)));

		if (eventId != 0L) {
			requestFacade.addQueryParam("eventId", String.valueOf(eventId));

			// An empty or null token is skipped, so the request goes out without an access_token
			// parameter.
			String token = AuthAccounts.getAuthToken(Application.getInstance(), eventId);
			if (!TextUtils.isEmpty(token)) {
				requestFacade.addQueryParam("access_token", token);

			}
		}

	}

}
