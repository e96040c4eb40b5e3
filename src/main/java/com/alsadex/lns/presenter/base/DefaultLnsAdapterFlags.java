package com.alsadex.lns.presenter.base;

import com.alsadex.theme.style.LnsAdapterFlags;

/** The look of a screen that has no module style of its own: the current event's design. */
public class DefaultLnsAdapterFlags extends LnsAdapterFlags {

    public static DefaultLnsAdapterFlags getInstance() {
        return new DefaultLnsAdapterFlags();
    }
}
