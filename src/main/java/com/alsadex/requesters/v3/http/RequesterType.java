/*
 * Requester kinds RequesterFactory builds; only LIST_EVENTS maps to a requester.
 */
package com.alsadex.requesters.v3.http;

public enum RequesterType {
	LIST_EVENTS
}
