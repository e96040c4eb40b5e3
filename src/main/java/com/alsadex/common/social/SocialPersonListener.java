package com.alsadex.common.social;

/**
 * Told what a sign-in service gave: the person signed in, or nothing (sign-in left).
 */
public interface SocialPersonListener {

    void onSocialPersonLoaded(SocialPerson person);

    void onSocialPersonDismissed();
}
