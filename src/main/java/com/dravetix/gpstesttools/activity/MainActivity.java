package com.dravetix.gpstesttools.activity;

import androidx.fragment.app.Fragment;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.adapter.MenuAdapter;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityMainBinding;
import com.dravetix.gpstesttools.fragment.HomeFragment;
import com.dravetix.gpstesttools.fragment.RadarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the home page and the GPS radar page in a ViewPager, and a bottom bar that switches
 * the pages and opens the other tools.
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> implements HomeFragment.OnHomeFragmentInteractionListener {

    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Page 0 is the home page and page 1 the radar page.
        fragments.add(new HomeFragment());
        fragments.add(new RadarFragment());
        // MenuAdapter holds this same list, so the pages are the fragments added above, in that
        // order.
        viewBinding.mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager(), fragments));
        // These indexes and the one in onHomeFragmentSwitchover must change with the order of the
        // list.
        viewBinding.tvHome.setOnClickListener(v -> viewBinding.mViewPager.setCurrentItem(0));
        viewBinding.tvRadar.setOnClickListener(v -> viewBinding.mViewPager.setCurrentItem(1));
        // The other tools open as their own activities and leave the pager on its current page.
        viewBinding.tvCompass.setOnClickListener(v -> jumpToActivity(CompassActivity.class));
        viewBinding.tvLocation.setOnClickListener(v -> jumpToActivity(LocationActivity.class));
        viewBinding.tvFeedBack.setOnClickListener(v -> jumpToActivity(FeedBackActivity.class));
        viewBinding.tvAbout.setOnClickListener(v -> jumpToActivity(AboutActivity.class));
    }

    /**
     * The home page's pay hint button moves the user on to the radar page.
     */
    @Override
    public void onHomeFragmentSwitchover() {
        // 1 is the radar page's index in fragments.
        viewBinding.mViewPager.setCurrentItem(1);
    }
}
