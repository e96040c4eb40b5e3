package com.alsadex.update;

/**
 * Base of the app's lazily made singletons of the design side (styles, update manager).
 */
public abstract class BaseTheme {

    /** True while the singleton is not made yet. */
    protected static boolean isNull(Object instance) {
        return instance == null;
    }
}
