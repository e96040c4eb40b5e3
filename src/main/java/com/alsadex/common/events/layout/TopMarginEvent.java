package com.alsadex.common.events.layout;

/**
 * The space, in pixels, that the views over a list leave free at its top.
 */
public class TopMarginEvent {

    public final int topMargin;

    public TopMarginEvent(int topMargin) {
        this.topMargin = topMargin;
    }
}
