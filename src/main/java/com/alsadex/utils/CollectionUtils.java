package com.alsadex.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** True for null or no element. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** True for null or no element. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** True when there are at least two elements. */
    public static boolean hasMultiple(Collection<?> collection) {
        return collection != null && collection.size() > 1;
    }

    /** Lets a for-each loop walk an iterator (it can be walked once). */
    public static <T> Iterable<T> toIterable(final Iterator<T> iterator) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /** The first item the predicate matches with value, or null. */
    public static <T, V> T find(List<T> list, V value, Predicate<T, V> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.matches(item, value)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static String join(String separator, Iterable<?> items) {
        return TextUtils.join(separator, items);
    }
}
