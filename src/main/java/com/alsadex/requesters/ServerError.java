package com.alsadex.requesters;

/**
 * The server's error body: {"error":{"code":..,"devMsge":"..","userMsge":".."}}.
 */
public class ServerError {
	private ErrorBody error;

	public ErrorBody getError() {
		return error;
	}

	public static class ErrorBody {
		private String devMsge;

		/** The developer message, the key ApiErrors maps, e.g. "expired_token". */
		public String getDevMsge() {
			return devMsge;
		}
	}
}
