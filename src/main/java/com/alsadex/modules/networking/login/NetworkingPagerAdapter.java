package com.alsadex.modules.networking.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alsadex.common.social.SocialPerson;
import com.alsadex.common.ui.views.DisabledViewPager;
import com.alsadex.modules.networking.login.fragments.NetworkingConnectionOneFragment;
import com.alsadex.modules.networking.login.fragments.NetworkingConnectionTwoFragment;

/**
 * The two pages of the connection flow: the ways to connect, then the card form (filled with the
 * saved person, if any).
 */
public class NetworkingPagerAdapter extends FragmentPagerAdapter {

    private final SocialPerson savedPerson;
    private Fragment formFragment;

    public NetworkingPagerAdapter(FragmentManager fragmentManager, Activity activity, DisabledViewPager viewPager, SocialPerson savedPerson) {
        super(fragmentManager);
        this.savedPerson = savedPerson;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new NetworkingConnectionOneFragment() : NetworkingConnectionTwoFragment.newInstance(savedPerson);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (position == 1) {
            formFragment = (Fragment) fragment;
        }
        return fragment;
    }

    /** The card form, or null while its page was never made. */
    public Fragment getFormFragment() {
        return formFragment;
    }
}
