package com.dravetix.gpstesttools.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager. The pages learn when they are shown or hidden through
 * setUserVisibleHint, which BaseFragment and the pages rely on.
 */
public class MenuAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    @SuppressWarnings("deprecation")
    public MenuAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Without this mode the pages get no setUserVisibleHint calls, and pages that start and
        // stop their sensors there stop doing so.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The list is kept, not copied; later changes to it need notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
