/*
 * Replaces a RetrofitError with the exception that ApiErrors.fromStatus maps from the HTTP status
 * and the server's developer message, if any. Errors without a response, unparseable bodies, empty
 * messages and unmapped statuses all keep the original RetrofitError.
 */
package com.alsadex.requesters;

import android.text.TextUtils;

import com.alsadex.exceptions.ApiErrors;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JacksonErrorHandler implements ErrorHandler {

	@Override
	public Throwable handleError(RetrofitError retrofitError) {
		Throwable throwable = retrofitError;

		Response response = retrofitError.getResponse();
		if (response != null) {
			int status = response.getStatus();
			try {
				// The body is converted by the adapter's converter, and any failure is swallowed
				// so the original error is returned.
				ServerError error = (ServerError) retrofitError.getBodyAs(ServerError.class);
				if (error != null && error.getError() != null && !TextUtils.isEmpty(error.getError().getDevMsge())) {
					Throwable converted = ApiErrors.fromStatus(status, error.getError().getDevMsge());
					if (converted != null) {
						throwable = converted;
					}
				}
			} catch (Exception e) {
			
			}
		}
		
		return throwable;
	}

}
