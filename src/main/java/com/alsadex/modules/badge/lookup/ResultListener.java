package com.alsadex.modules.badge.lookup;

/** Told the outcome of a badge lookup (BadgeLookupTask's success and error listeners). */
public interface ResultListener<T> {

    void onResult(T result);
}
