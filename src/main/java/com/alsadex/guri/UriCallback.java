package com.alsadex.guri;

/**
 * What an app URI can open. Each method returns whether the request was taken.
 */
public interface UriCallback {

	boolean openLnsDetails(long eventId, String moduleKey, String lnsUuid);

	boolean openLnsListForEvent(long eventId, String moduleKey, String categoryKey, String searchQuery);

	boolean openLocationDetails(long eventId, String moduleKey, String mapId, float longitude, float latitude);
}
