package com.alsadex.common.events.fragments;

import android.support.v4.app.Fragment;

/**
 * Asks the main activity to push a fragment under a tag.
 */
public class PushFragmentEvent {

    public final Fragment fragment;
    public final String tag;

    public PushFragmentEvent(Fragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }
}
