package com.alsadex.requesters;

import java.io.InputStream;

/**
 * A response body handed over unread: its stream and its length in bytes (negative when unknown).
 */
public class HttpResponseBody {
	private long contentLength;
	private InputStream stream;

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}
}
