package com.alsadex.modules.lns.list;

/**
 * SQL built by LnsListQueryBuilder with its arguments, one per "?" in order.
 */
public class LnsListQuery {

    private final String sql;
    private final String[] args;

    LnsListQuery(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }
}
