package com.alsadex.common.social;

import android.app.Activity;

/**
 * Plain stand-in for signing in with LinkedIn (see SocialConnector): nobody is signed in.
 */
public class LinkedInConnector extends SocialConnector {

    public LinkedInConnector(Activity activity) {
        super(activity);
    }
}
