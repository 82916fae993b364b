/*
 * Listens to the accelerometer while the page is both resumed and the visible ViewPager page, the
 * same scheme CompassFragment uses. Each reading moves the bubble by the share of gravity along x
 * and y. That share is clamped to ±1 and scaled to at most MAX_OFFSET_DP. Each tilt angle is
 * written as atan2 of that axis's reading over z.
 */
package com.dravetix.gpstesttools.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseFragment;
import com.dravetix.gpstesttools.databinding.FragmentGradienterBinding;
import com.dravetix.gpstesttools.util.ScreenUtils;

/**
 * Level page: the accelerometer's tilt moves the bubble toward the raised side and shows the
 * angles about both axes. Lying flat, the bubble is centred and both angles are 0°.
 */
public class GradienterFragment extends BaseFragment<FragmentGradienterBinding> implements SensorEventListener {

    /** How far the bubble may move from the centre, in dp. */
    private static final float MAX_OFFSET_DP = 100;

    private SensorManager sensorManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = loadView(R.layout.fragment_gradienter, container, context);
        // Only fetched here; registration waits for onResume or the visibility hint.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return rootView;
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A raised side reads positive along its axis; the screen's y grows downwards.
        float maxOffset = ScreenUtils.dp2px(context, MAX_OFFSET_DP);
        // x / g is the share of gravity along x, 1 when the device stands on that edge; tilted
        // 30°, x ≈ 4.9 m/s², about 0.5 of g, so the bubble moves half of maxOffset.
        viewBinding.vBubble.setTranslationX(clamp(x / SensorManager.GRAVITY_EARTH) * maxOffset);
        // Negated so a positive y reading moves the bubble up the screen.
        viewBinding.vBubble.setTranslationY(-clamp(y / SensorManager.GRAVITY_EARTH) * maxOffset);
        // Flat gives atan2(0, 9.81) = 0°, and a 30° tilt gives atan2(4.9, 8.5) ≈ 30°; z sets the
        // sign of the base, so face down the angle nears ±180° instead of 0°.
        viewBinding.tvAngleX.setText("X轴：" + Math.round(Math.toDegrees(Math.atan2(x, z))) + "°");
        viewBinding.tvAngleY.setText("Y轴：" + Math.round(Math.toDegrees(Math.atan2(y, z))) + "°");
    }

    private static float clamp(float value) {
        // Readings can exceed g while the device is shaken, so clamping keeps the bubble within
        // maxOffset.
        return Math.max(-1, Math.min(1, value));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && sensorManager != null) {
            register();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may come before onCreateView sets sensorManager; onResume registers later in
        // that case.
        if (sensorManager == null) {
            return;
        }
        if (isVisibleToUser) {
            register();
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    private void register() {
        // Only the accelerometer is registered, which is why onSensorChanged reads values[0..2]
        // without checking the sensor type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }
}
