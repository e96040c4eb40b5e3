package com.alsadex.common.social;

import android.app.Activity;

/**
 * Plain stand-in for signing in with Facebook (see SocialConnector): nobody is signed in.
 */
public class FacebookConnector extends SocialConnector {

    public FacebookConnector(Activity activity) {
        super(activity);
    }
}
