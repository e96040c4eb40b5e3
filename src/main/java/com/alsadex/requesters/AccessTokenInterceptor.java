/*
 * Runs each OkHttp request and, when the response is not successful, reads its body and maps the
 * status and the server's developer message to an exception through ApiErrors.fromStatus. It then
 * tries to recover from token errors. An expired token is invalidated, a fresh one is fetched for
 * the event, and the request is replayed with it. If that replay, or the first response, maps to
 * an unauthorized error, the event's account is cleared and the request is replayed without a
 * token. The token and the event id are read back from the request's own query string.
 */
package com.alsadex.requesters;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.exceptions.ApiErrors;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.UnauthorizedException;
import com.alsadex.utils.JsonMapperProvider;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import timber.log.Timber;

class AccessTokenInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Response resp = null;

		Request request = chain.request();
		URI uri = request.uri();

		Uri parsedUri = Uri.parse(uri.toString());
		// Both values come from the URL, where ApiParamsInterceptor adds them; either is null when
		// absent.
		String accessToken = parsedUri.getQueryParameter("access_token");
		String eventIdString = parsedUri.getQueryParameter("eventId");

		// An absent or empty eventId gives 0, while a non-numeric one throws NumberFormatException
		// from Long.parseLong.
		long eventId = TextUtils.isEmpty(eventIdString) ? 0L : Long.parseLong(eventIdString);

		Response response = chain.proceed(request);
		if (response == null) {
			// pas normal ca
			return null;
		}

		if (response.isSuccessful()) {
			return response;
		}

		ResponseBody responseBody = response.body();
		if (responseBody == null) {
			return null;
		}

		// string() consumes the body stream, so the response is rebuilt from the saved text to
		// keep it readable further down the chain.
		String bodyString = responseBody.string();
		resp = response.newBuilder()
				.body(ResponseBody.create(responseBody.contentType(), bodyString))
				.build();
		String devMessage = extractErrorMessage(bodyString);
		Throwable converted = ApiErrors.fromStatus(resp.code(), devMessage);
		// A null result means the status needs no special handling, so the rebuilt response is
		// returned as is.
		if (converted == null) {
			return resp;
		} else {

			if (converted instanceof ExpiredTokenException) {
				// invalidate current token
				Timber.v("Invalidating access token...");
				AuthAccounts.invalidateAuthToken(Application.getInstance(), accessToken);
				String authToken = AuthAccounts.getAuthToken(Application.getInstance(), eventId);
				// Example: ...?lang=fr&access_token=old&eventId=5 becomes
				// ...?lang=fr&access_token=new&eventId=5, because the match stops at the next &.
				String newUrl = uri.toString().replaceAll("access_token=([^&]+)", "access_token=" + authToken);

				Request newRequest = request.newBuilder()
						.url(new URL(newUrl))
						.build();

				resp = chain.proceed(newRequest);

				// A successful retry leaves converted holding the expired-token exception, which
				// the unauthorized check below ignores, so that retry's response is returned.
				if (!resp.isSuccessful() && resp.body() != null) {

					ResponseBody retryBody = resp.body();
					bodyString = retryBody.string();
					resp = resp.newBuilder()
							.body(ResponseBody.create(retryBody.contentType(), bodyString))
							.build();
					devMessage = extractErrorMessage(bodyString);
					converted = ApiErrors.fromStatus(resp.code(), devMessage);

				}

			}

			if (converted != null) {
				if (converted instanceof UnauthorizedException) {
					Timber.v("Invalid token, deleting account");
					AuthAccounts.clearAccount(eventId);

					String newUrlWithoutAuthToken = uri.toString().replaceAll("access_token=([^&]+)", "");
					Request newRequest = request.newBuilder()
							.url(new URL(newUrlWithoutAuthToken))
							.build();

					resp = chain.proceed(newRequest);

				}
			}

			return resp;
		}

	}

	private String extractErrorMessage(String bodyString) {
		String message = null;

		try {
			// Any parse failure, or a body without an error object, leaves the message null.
			ServerError serverError = JsonMapperProvider.getMapper().readValue(bodyString, ServerError.class);
			message = serverError.getError() == null ? null : serverError.getError().getDevMsge();
		} catch (Exception e) {
		}

		return message;

	}

}
