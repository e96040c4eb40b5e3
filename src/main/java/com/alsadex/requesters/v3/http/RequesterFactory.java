package com.alsadex.requesters.v3.http;

import com.alsadex.requesters.exceptions.RequestException;

/**
 * Makes the requester of a type; the caller casts it to that requester's class.
 */
public class RequesterFactory {

	public Object create(RequesterType type) throws RequestException {
		if (type == RequesterType.LIST_EVENTS) {
			return new EventListRequester();
		}
		throw new RequestException("No requester for " + type);
	}
}
