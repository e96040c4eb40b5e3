/*
 * Each way to connect, paired with the string resource of its label, which ConnectionAdapter shows
 * in its rows.
 */
package com.alsadex.common.adapter;

import com.heidelberg.diabeteskongress.R;

/**
 * A way to connect to the networking module, with its label.
 */
public enum ConnectionType {
    TWITTER(R.string.connection_twitter),
    FACEBOOK(R.string.connection_facebook),
    LINKEDIN(R.string.connection_linkedin),
    CARD(R.string.connection_card),
    GUEST(R.string.connection_guest),
    XING(R.string.connection_xing),
    BADGE(R.string.connection_badge),
    BADGEV(R.string.connection_badgev);

    /**
     * String resource id, passed to getString for display.
     */
    private final int label;

    ConnectionType(int label) {
        this.label = label;
    }

    public int getLabel() {
        return label;
    }
}
