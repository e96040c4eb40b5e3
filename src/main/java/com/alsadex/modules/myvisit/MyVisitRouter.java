/*
 * Returns the login prompt while MyVisitModule reports that login is needed, and otherwise the
 * visit list fragment.
 */
package com.alsadex.modules.myvisit;

import android.support.v4.app.Fragment;

import com.alsadex.lns.MyVisitModule;

public class MyVisitRouter {

    public static Fragment createFragment() {
        return MyVisitModule.getInstance().needsLogin() ?
                AskForLoginFragment.newInstance() :
                MyVisitFragment.newInstance();
    }
}
