package com.alsadex.utils;

import java.util.List;

/**
 * WHERE-clause pieces for raw queries. Values go in as parameters, appended to the caller's list
 * in the order of the placeholders.
 */
public final class SqlFilters {

    private SqlFilters() {
    }

    /** Rows whose timestamp column is later than timestamp; NULL never matches. */
    public static String buildTimestampFilter(String column, List<Object> parameters, long timestamp) {
        parameters.add(timestamp);
        return "(" + column + " > ?)";
    }

    /** Rows of alias not flagged deleted (the flag column holds 1, 0 or NULL). */
    public static String buildDeletedFilter(String alias, String column) {
        String flag = alias + "." + column;
        return "(" + flag + " IS NULL OR " + flag + " = 0)";
    }
}
