package com.alsadex.modules.lns;

/**
 * An entity was marked or unmarked favourite.
 */
public class FavoritesChangedEvent {
}
