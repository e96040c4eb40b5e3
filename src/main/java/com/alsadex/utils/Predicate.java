package com.alsadex.utils;

/**
 * Tells whether an item matches a searched value (CollectionUtils.find).
 */
public interface Predicate<T, V> {

    boolean matches(T item, V value);
}
