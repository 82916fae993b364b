/*
 * Hosts a two-page ViewPager with a compass fragment first and a gradienter fragment second, and
 * keeps the title and two indicator dots in step with the page shown. initView builds the fragment
 * list, hands it to MenuAdapter and registers the page listener, and the list order fixes which
 * position maps to which page. The title-bar icon is chosen once from CacheUtils flags, and the ad
 * layout is refreshed on each resume.
 */
package com.dravetix.gpstesttools.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.adapter.MenuAdapter;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityCompassBinding;
import com.dravetix.gpstesttools.fragment.CompassFragment;
import com.dravetix.gpstesttools.fragment.GradienterFragment;
import com.dravetix.gpstesttools.net.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class CompassActivity extends BaseActivity<ActivityCompassBinding> {
    /**
     * Order matters: index 0 is the compass and index 1 the gradienter, matching the two branches
     * in setCheckedMenuIcon.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CompassFragment compassFragment;
    private MenuAdapter menuAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedChargeType("Compass");
    }

    @Override
    protected void initView() {
        setTitle("指南针");
        // The VIP drawable is used only when both isNeedPay and isVIP are true; otherwise not_icon
        // is set.
        setTitleRightImageView(CacheUtils.isNeedPay()&&CacheUtils.isVIP()?R.drawable.ic_vip:R.drawable.not_icon);
        fragments.add(compassFragment = new CompassFragment());
        fragments.add(new GradienterFragment());
        viewBinding.mViewPager.setAdapter(menuAdapter = new MenuAdapter(getSupportFragmentManager(),fragments));
        viewBinding.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Called only on a page change, so the title set at the start of initView covers
                // the first page until the user swipes.
                setCheckedMenuIcon(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    @Override
    protected int layoutId() {
        return R.layout.activity_compass;
    }



    /**
     * Only 0 is tested; every other position, which with two pages means 1, takes the gradienter
     * title and swaps the selected and unselected dot drawables.
     */
    private void setCheckedMenuIcon(int position){
        if(position==0){
            setTitle("指南针");
            viewBinding.compassDot.setBackgroundResource(R.drawable.circle_compass_doc_selected);
            viewBinding.gradienterDot.setBackgroundResource(R.drawable.circle_compass_doc_details);

        }else{
            setTitle("水平仪");
            viewBinding.gradienterDot.setBackgroundResource(R.drawable.circle_compass_doc_selected);
            viewBinding.compassDot.setBackgroundResource(R.drawable.circle_compass_doc_details);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adControl.showAd(viewBinding.adLayout,this);
    }

}
