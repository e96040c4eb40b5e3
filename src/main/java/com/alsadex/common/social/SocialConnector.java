package com.alsadex.common.social;

import android.app.Activity;

/**
 * Plain stand-in for signing in with a social network (its SDK and the app's keys at that network),
 * which is not rebuilt here: connect() signs nobody in and tells the listener the sign-in was left,
 * so the user fills the card form themselves.
 */
abstract class SocialConnector {

    private SocialPersonListener listener;

    /** The activity the network's sign-in would show over. */
    SocialConnector(Activity activity) {
    }

    public void setListener(SocialPersonListener listener) {
        this.listener = listener;
    }

    public void connect() {
        if (listener != null) {
            listener.onSocialPersonDismissed();
        }
    }
}
