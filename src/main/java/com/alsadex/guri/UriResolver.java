package com.alsadex.guri;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Reads an app URI (any scheme and host; the path names what to open):
 * <ul>
 * <li>{@code /<eventId>/lns/<moduleKey>/<entityId>}: an entity's details;</li>
 * <li>{@code /<eventId>/lns/<moduleKey>[?category=<categoryKey>][&search=<text>]}: a list;</li>
 * <li>{@code /<eventId>/map/<moduleKey>/<mapId>?x=<longitude>&y=<latitude>}: a place on a map.</li>
 * </ul>
 * Any other path, or an event id that is not a number, is not valid.
 */
public class UriResolver {

	private final UriHandler handler;

	private UriResolver(UriHandler handler) {
		this.handler = handler;
	}

	public static UriResolver parse(Uri uri) {
		return new UriResolver(resolve(uri));
	}

	private static UriHandler resolve(final Uri uri) {
		final List<String> segments = uri.getPathSegments();
		if (segments.size() < 3 || !TextUtils.isDigitsOnly(segments.get(0)) || TextUtils.isEmpty(segments.get(0))) {
			return null;
		}
		final long eventId = Long.parseLong(segments.get(0));
		final String kind = segments.get(1);
		final String moduleKey = segments.get(2);
		if ("lns".equals(kind) && segments.size() == 4) {
			final String entityId = segments.get(3);
			return new UriHandler() {
				@Override
				public boolean handle(UriCallback callback) {
					return callback.openLnsDetails(eventId, moduleKey, entityId);
				}
			};
		}
		if ("lns".equals(kind) && segments.size() == 3) {
			final String category = uri.getQueryParameter("category");
			final String search = uri.getQueryParameter("search");
			return new UriHandler() {
				@Override
				public boolean handle(UriCallback callback) {
					return callback.openLnsListForEvent(eventId, moduleKey, category, search);
				}
			};
		}
		if ("map".equals(kind) && segments.size() == 4) {
			final String mapId = segments.get(3);
			final float longitude;
			final float latitude;
			try {
				longitude = Float.parseFloat(uri.getQueryParameter("x"));
				latitude = Float.parseFloat(uri.getQueryParameter("y"));
			} catch (NumberFormatException | NullPointerException e) {
				return null;
			}
			return new UriHandler() {
				@Override
				public boolean handle(UriCallback callback) {
					return callback.openLocationDetails(eventId, moduleKey, mapId, longitude, latitude);
				}
			};
		}
		return null;
	}

	public boolean isValid() {
		return handler != null;
	}

	/** Null when the URI is not valid. */
	public UriHandler getHandler() {
		return handler;
	}
}
