/*
 * Shows a GPS radar page with a compass heading, raw coordinates and satellite counts, using only
 * the platform location and sensor services. onCreateView first checks whether GPS is on. If it is
 * off, a dialog sends the user to location settings and onActivityResult repeats the check; if it
 * is on, initLocation shows the last known GPS position, subscribes to GPS updates and attaches
 * the satellite-status listener. The orientation sensor listener draws the heading together with
 * numSatelliteList, which the status listener rebuilds. Sensor and satellite-status listening
 * follow resume, pause and visible-hint changes, and location updates end in onDestroyView.
 */
package com.dravetix.gpstesttools.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseFragment;
import com.dravetix.gpstesttools.databinding.FragmentRadarBinding;
import com.dravetix.gpstesttools.dialog.DialogTextViewBuilder;
import com.dravetix.gpstesttools.util.AppPhoneUtil;
import com.dravetix.gpstesttools.util.LogUtil;
import com.dravetix.gpstesttools.util.PermissionUtil;
import com.dravetix.gpstesttools.util.T;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RadarFragment extends BaseFragment<FragmentRadarBinding> {

    /**
     * Last drawn heading; 0 means none has been drawn yet, so the repeat filter lets the next
     * reading through.
     */
    private float lastDegree;
    /**
     * Request code for the location settings screen; onActivityResult matches it to check GPS
     * again.
     */
    private final int REQUEST_GPS_CODE = 2002;
    private SensorManager mSensorManager; //方向传感器管理
    private LocationManager locationManager; //位置管理
    private LocationListener mLocationListener; //位置监听
    /**
     * Every satellite from the last satellite-status event, used in a fix or not, for the radar
     * view to draw.
     */
    private List<GpsSatellite> numSatelliteList = new ArrayList<>();//卫星信号
    private SensorListener mListener = new SensorListener();//传感器监听

    /**
     * Counts from the last status event: satellites seen, and those used in a fix.
     */
    private int radarSum, radarCalibrationSum;

    @Override
    protected void initView(View rootView) {
        setTitle("GPS雷达",false);
    }

    @SuppressLint("ServiceCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = loadView(R.layout.fragment_radar, container, context);
        openGPS();
        // Fetched after openGPS, so the sensor manager exists from here on even when GPS is off
        // and location never starts.
        mSensorManager = (SensorManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SENSOR_SERVICE);

        return rootView;
    }

    @SuppressLint("MissingPermission")
    private void initLocation() {
        // locationManager is assigned only here, so the GPS-status register and remove methods do
        // nothing until GPS has been found to be on.
        locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria(); //资料
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //设置高精度
        criteria.setSpeedRequired(false); //设置无速度要求
        criteria.setCostAllowed(false); //设置无花费要求
        criteria.setBearingRequired(false); //设置无方位要求
        criteria.setAltitudeRequired(false); //设置无海拔要求
        criteria.setPowerRequirement(Criteria.POWER_LOW); //设置低功耗
        // Returns null when no GPS fix is cached; showAndRecordLocation ignores null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        showAndRecordLocation(location);
        //绑定监听，有4个参数
        //参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
        //参数2，位置信息更新周期，单位毫秒
        //参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息
        //参数4，监听
        // 5秒更新一次，或最小位移变化超过1米更新一次；
        //定义监听器
        mLocationListener = new LocationListener() {
            //监听地址位置变化
            @Override
            public void onLocationChanged(Location location) {
                showAndRecordLocation(location);
            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };//locationListener end

        // Delivers GPS updates at most every 5000 ms, and only after the device has moved at least
        // 1 metre.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, mLocationListener);
        // Satellite status starts here as well, because registerGpsStatusListener returns early
        // while locationManager is null.
        registerGpsStatusListener();
    }

    /**
     * 显示已知位置
     */
    private void showAndRecordLocation(Location location) {
        if(location!=null){
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Coordinates are shown as raw double text and accuracy as a float in metres, with no
            // rounding, unlike the home page.
            viewBinding.tvLatitude.setText(""+latitude);
            viewBinding.tvLongitude.setText(""+longitude);
            viewBinding.tvPrecision.setText(""+location.getAccuracy());
        }
    }

    private String updateGpsStatus(int event, GpsStatus status) {
        StringBuilder sb = new StringBuilder();
        if (status == null) {
            sb.append("搜索到卫星个数：").append(0);
        } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> iters = status.getSatellites().iterator();
            numSatelliteList.clear();
            radarSum = 0;
            radarCalibrationSum = 0;
            int count = 0;
            // Unlike the home page, every satellite goes into the list, so the summary count
            // equals radarSum. For example, 14 seen with 8 in the fix gives radarSum 14,
            // radarCalibrationSum 8 and a list of 14.
            while (iters.hasNext() && count <= maxSatellites) {
                GpsSatellite gpsSatellite = iters.next();
                if (gpsSatellite.usedInFix()) {//是否用于定位
                    radarCalibrationSum ++;
                }
                radarSum ++;
                numSatelliteList.add(gpsSatellite);
                count++;
            }
            sb.append("搜索到卫星个数：").append(numSatelliteList.size());
        }
        return sb.toString();
    }

    public class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For the orientation sensor, values[0] is the azimuth in degrees.
            float degree = event.values[0];
            int filter = 0;
            //重复度数据
            if (lastDegree != 0) {
                long v = Math.abs(Math.round(lastDegree - degree));
                if (v == filter) return;
            }
            lastDegree = degree;
            //指南针测试
            viewBinding.mCompassRadarView.setData(degree, numSatelliteList);
            String name = null;
            double d = degree;
            // Uses the same eight 45-degree sectors as the home compass: 100 gives "E", and 337.5
            // or more gives "N".
            if (22.5 >= d || d >= 337.5) {
                name = "N";
            } else if (22.5 < d && d <= 67.5) {
                name = "NE";
            } else if (67.5 < d && d <= 112.5) {
                name = "E";
            } else if (112.5 < d && d <= 157.5) {
                name = "SE";
            } else if (157.5 < d && d <= 202.5) {
                name = "S";
            } else if (202.5 < d && d <= 247.5) {
                name = "SW";
            } else if (247.5 < d && d <= 292.5) {
                name = "W";
            } else if (292.5 < d && d <= 337.5) {
                name = "NW";
            }
            viewBinding.tvDirection.setText(Math.round(degree) + "°" + name);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mSensorManager) {
            // SENSOR_DELAY_GAME delivers readings fast enough for the heading to move smoothly.
            Sensor orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(mListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        registerGpsStatusListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(mListener);
        }
        removeGpsStatusListener();
    }

    @Override
    public void onDestroyView() {
        //停止定位
        if (mLocationListener != null) {
            // locationManager is set whenever mLocationListener is, because initLocation assigns
            // both.
            locationManager.removeUpdates(mLocationListener);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The sensor manager is null before onCreateView, so visibility changes that arrive that
        // early do nothing.
        if (mSensorManager == null) return;
        if (isVisibleToUser) {
            Sensor orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(mListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
            registerGpsStatusListener();
        } else {
            mSensorManager.unregisterListener(mListener);
            removeGpsStatusListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GPS_CODE) {
            // Checks GPS again after the settings screen: if it is still off the dialog shows
            // again, and if it is on location starts.
            openGPS();
        }
    }

    private void openGPS() {
        boolean isOpen = AppPhoneUtil.isOpenGPS(context);
        if (!isOpen) { // 定位服务未开启
            // The confirm button opens location settings for a result; twoClick does nothing.
            new DialogTextViewBuilder.Builder(context, "提示", "您的GPS未打开，不能进行定位，请打开GPS", "我知道了")
                    .isCancelable()
                    .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                        @Override
                        public void oneClick() {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_CODE);
                        }

                        @Override
                        public void twoClick() {

                        }
                    }).build(false);
        } else {
            initLocation();
        }
    }


    private final GpsStatus.Listener statusListener = event -> {
        String sb;
        // Permission is checked on every event, and the counts that updateGpsStatus writes are
        // shown as used/total, for example "8/14".
        if (PermissionUtil.isAccredit(context, "android.permission.ACCESS_COARSE_LOCATION")
                && PermissionUtil.isAccredit(context, "android.permission.ACCESS_FINE_LOCATION")) {
            LocationManager locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
            GpsStatus gpsStatus=locationManager.getGpsStatus(null);
            sb = updateGpsStatus(event, gpsStatus);
            viewBinding.tvBottomRadar.setText(radarCalibrationSum+"/"+radarSum);
            LogUtil.e("定位卫星", sb + "");
        } else {
            T.sl("请打开定位使用权限，否则无法使用功能");
        }
    };


    /**
     * 启用监听定位状态
     */
    private void registerGpsStatusListener() {
        // Does nothing until initLocation has assigned locationManager.
        if (locationManager == null) return;
        if (PermissionUtil.isAccredit(context, "android.permission.ACCESS_COARSE_LOCATION")
                && PermissionUtil.isAccredit(context, "android.permission.ACCESS_FINE_LOCATION")) {
            locationManager.addGpsStatusListener(statusListener);
        }else {
            T.sl("请打开定位使用权限，否则无法使用功能");
        }
    }

    /**
     * 移除监听定位状态
     */
    private void removeGpsStatusListener() {
        if (locationManager == null) return;
        locationManager.removeGpsStatusListener(statusListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the status listener when the fragment is destroyed, in addition to pause and
        // visibility changes.
        removeGpsStatusListener();
    }
}
