package com.alsadex.modules.badge.lookup;

/** Told why fetching the user's badge failed (BadgeModule.fetchBadge). */
public interface BadgeCallback<T> {

    void onError(T error);
}
