package com.alsadex.common.social;

import android.app.Activity;

/**
 * Plain stand-in for signing in with Twitter (see SocialConnector): nobody is signed in.
 */
public class TwitterConnector extends SocialConnector {

    public TwitterConnector(Activity activity) {
        super(activity);
    }
}
