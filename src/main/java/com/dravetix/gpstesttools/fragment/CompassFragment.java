/*
 * Feeds CompassUtil's heading into CompassView, then writes the degrees and one of eight direction
 * names from the value the view reports back. The sensors are listened to only while the page is
 * both resumed and the visible ViewPager page. onResume starts them when the page is visible,
 * onPause stops them, and setUserVisibleHint starts or stops them as pages switch.
 */
package com.dravetix.gpstesttools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseFragment;
import com.dravetix.gpstesttools.databinding.FragmentCompassBinding;
import com.dravetix.gpstesttools.util.CompassUtil;

/**
 * Compass page: CompassView turned to CompassUtil's heading, with the heading and its direction
 * shown. While the view is locked it keeps its heading, and so does the text.
 */
public class CompassFragment extends BaseFragment<FragmentCompassBinding> {

    /**
     * Eight 45° sectors, starting at north and going clockwise.
     */
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private CompassUtil compassUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = loadView(R.layout.fragment_compass, container, context);
        compassUtil = new CompassUtil(context);
        compassUtil.setListener(degrees -> {
            viewBinding.mCompassView.setmDegree(degrees);
            // The text uses the view's own degree rather than the sensor value, so it always
            // matches the drawn needle.
            float shown = viewBinding.mCompassView.getmDegree();
            // Rounding can give 360, and % 360 turns that into 0.
            viewBinding.tvDegree.setText(Math.round(shown) % 360 + "°");
            // Each name covers ±22.5° around its centre: 350° gives round(7.78) = 8, which % 8
            // wraps to 北; 100° gives round(2.22) = 2, 东.
            viewBinding.tvDirection.setText(DIRECTIONS[Math.round(shown / 45) % 8]);
        });
        return rootView;
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && compassUtil != null) {
            compassUtil.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (compassUtil != null) {
            compassUtil.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has made CompassUtil; onResume starts it later
        // in that case.
        if (compassUtil == null) {
            return;
        }
        if (isVisibleToUser) {
            compassUtil.start();
        } else {
            compassUtil.stop();
        }
    }
}
