package com.alsadex.modules.lns.details.ui;

/**
 * Told when an entity's header changes size.
 */
public interface LnsHeaderSizeListener {

    void onSizeChanged(LnsHeaderView view, int w, int h, int oldw, int oldh);
}
