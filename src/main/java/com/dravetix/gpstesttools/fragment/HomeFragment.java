/*
 * Shows a home screen that combines a compass, a satellite sky view and an address and coordinate
 * readout. Location permission is requested through PermissionUtil; once it is granted,
 * initLocation starts an AMap client whose callback fills in the address and coordinates, and
 * attaches a GpsStatus listener whose counts and used-in-fix satellites feed the compass view.
 * Compass readings arrive from CompassUtil, move to the UI thread, are filtered for repeats and
 * are drawn together with numSatelliteList, which is the state the GPS path and the compass path
 * share. Compass and GPS-status listening start and stop together with resume, pause and
 * visible-hint changes.
 */
package com.dravetix.gpstesttools.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseFragment;
import com.dravetix.gpstesttools.databinding.FragmentHomeBinding;
import com.dravetix.gpstesttools.event.LocationPermissionAwardEventBus;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.util.AppPhoneUtil;
import com.dravetix.gpstesttools.util.CompassUtil;
import com.dravetix.gpstesttools.util.LogUtil;
import com.dravetix.gpstesttools.util.PermissionUtil;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.SpUtils;
import com.dravetix.gpstesttools.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class HomeFragment extends BaseFragment<FragmentHomeBinding> {

    /**
     * Last listener passed to getLocation; onActivityResult reuses it when the user returns from
     * the GPS settings screen with GPS switched on.
     */
    private PermissionUtil.OnGrantedListener listener = null;

    private CompassUtil compassUtil;
    /**
     * Last heading that was drawn; 0 means nothing has been drawn yet, so the repeat filter in
     * setCompassData lets the next reading through.
     */
    private float lastDegree;
    /**
     * Only the satellites used in a fix, rebuilt by updateGpsStatus on each satellite-status event
     * and passed to the compass view with each drawn heading.
     */
    private final List<GpsSatellite> numSatelliteList = new ArrayList<>();
    private LocationManager locationManager; //位置管理
    private AMapLocationClient mlocationClient;//位置客户端
    private OnHomeFragmentInteractionListener interactionListener;
    /**
     * Keeps statusListener from being added to locationManager twice, since onResume and
     * setUserVisibleHint can both register it.
     */
    private boolean isRegisterGpsSatelliteCallback;
    /**
     * Totals from the last satellite-status event: every satellite iterated, and those used in a
     * fix.
     */
    private int radarSum, radarCalibrationSum;

    public interface OnHomeFragmentInteractionListener {
        /**
         * 切换Home Fragment
         */
        void onHomeFragmentSwitchover();
    }

    @Override
    protected void initView(View rootView) {
        setTitle(PublicUtil.getAppName(),false);
        // The VIP icon appears only when payment is required and the user is a VIP; otherwise the
        // not_icon drawable is used.
        setTitleRightImageView(CacheUtils.isNeedPay() && CacheUtils.isVIP()?
                R.drawable.ic_vip : R.drawable.not_icon);
        // 设置控制gif播放
        Uri uri = Uri.parse("res://" + PublicUtil.getAppPackage() + "/" + R.drawable.icon_home_anime);
        // The Uri points to a drawable resource inside this app's own package, so Fresco loads the
        // animated image locally and plays it automatically.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)//gif自动播放为true
                .build();
        viewBinding.mSimpleDraweeView.setController(controller);
        // Tapping the no-location tip runs the same permission request as a first visit.
        viewBinding.notLocationTip.setOnClickListener(v -> getLocation(new PermissionUtil.OnGrantedListenerRealize()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = loadView(R.layout.fragment_home, container, context);
        compassUtil = new CompassUtil(context);
        compassUtil.setListener(getCompassListener());
        //使用时长叠加
        initUseTimeCharge();
        // The flag defaults to true, so only the very first creation takes the first branch. It is
        // cleared before the request, so later creations go through jumpAwardLocationPermission
        // with initLocation as its callback.
        boolean isFirstInHome = (boolean) SpUtils.get("IS_FIRST_IN_HOME", true);
        if (isFirstInHome){//第一次进入首页需要收集位置权限
            SpUtils.put("IS_FIRST_IN_HOME", false);
            getLocation(new PermissionUtil.OnGrantedListenerRealize());
        }else{
            PermissionUtil.jumpAwardLocationPermission(this::initLocation);
        }

        return rootView;
    }

    /**
     * 使用时长叠加
     */
    private void initUseTimeCharge() {
        // When the charge dialog's callback fires, the host activity is asked to switch away
        // through the listener set in onAttach.
        setNeedChargeType("Home", dialog -> interactionListener.onHomeFragmentSwitchover());
    }

    /**
     * 获取gps卫星的状态
     */
    private String updateGpsStatus(int event, GpsStatus status) {
        StringBuilder sb = new StringBuilder();
        // A null status gives a count of zero. A non-null status with any other event leaves the
        // counts and the list untouched and returns an empty string.
        if (status == null) {
            sb.append("搜索到卫星个数：").append(0);
        } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> iters = status.getSatellites().iterator();
            numSatelliteList.clear();
            int count = 0;
            radarSum = 0;
            radarCalibrationSum = 0;
            // Every reported satellite is counted, but only those used in a fix go into
            // numSatelliteList. For example, 14 reported with 8 in the fix gives radarSum 14,
            // radarCalibrationSum 8 and a list of 8.
            while (iters.hasNext() && count <= maxSatellites) {
                GpsSatellite s = iters.next();
                if (s.usedInFix()) {//是否用于定位
                    radarCalibrationSum ++;
                    numSatelliteList.add(s);
                }
                radarSum ++;
                count++;
            }
            sb.append("搜索到卫星个数：").append(radarSum);
        }
        return sb.toString();
    }

    /**
     * 指南针获取角度回调
     */
    private CompassUtil.CompassListener getCompassListener() {
        return new CompassUtil.CompassListener() {
            @Override
            public void onNewDegree(float degrees) {
                // Readings come in through the CompassUtil callback, so drawing is posted to the
                // UI thread; requireNonNull throws if the fragment is no longer attached to an
                // activity.
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                    setCompassData(degrees);
                });
            }
        };
    }

    private void setCompassData(float degrees) {
        //重复度数据
        if (lastDegree != 0) {
            long v = Math.abs(Math.round(lastDegree - degrees));
            if (v == 0) return;
        }
        lastDegree = degrees;

        viewBinding.mCompassSatelliteView.setData(degrees, numSatelliteList);
        String name = "";
        double d = degrees;
        // Divides the circle into eight 45-degree sectors centred on the compass points. A heading
        // of 45 falls in NE (22.5 < d <= 67.5). Headings of 350 and exactly 337.5 fall in N
        // because the first test catches d >= 337.5, and exactly 22.5 is also N.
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
        // Shows the rounded heading followed by the sector, so 44.6 becomes "45°NE".
        viewBinding.tvDirection.setText(Math.round(degrees) + "°" + name);
    }

    /**
     * 初始化定位
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {
        // initLocation can be reached from first-visit permission requests, the award callback,
        // the posted event and the permission-screen result. This guard makes every call after
        // the first a no-op.
        if (null != mlocationClient) {
            return;
        }
        try {
            // If the AMap client cannot be built, mlocationClient stays null, so a later call
            // tries again.
            mlocationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(mAMapLocationListener);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(60 * 1000);
        //设置传感器辅助定位
        mLocationOption.setSensorEnable(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        // locationManager must be assigned before registerGpsStatusListener below, which returns
        // early while it is null.
        locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
        // Reaching this point means the client has started and the location service has been
        // fetched, so the no-location tip is hidden.
        viewBinding.notLocationTip.setVisibility(View.GONE);

        registerGpsStatusListener();
        // When this fragment is registered on the bus (useEventbus returns true), this event also
        // reaches locationPermissionAwardEventBus below, which calls getLocation again. The guard
        // at the top of initLocation then skips restarting the client.
        EventBus.getDefault().post(new LocationPermissionAwardEventBus());//获取到位置权限信息
    }

    /**
     * 获取到位置权限信息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void locationPermissionAwardEventBus(LocationPermissionAwardEventBus locationPermissionAwardEventBus) {
        // Runs the permission request again; on consent, initLocation returns at once if the
        // client already exists.
        getLocation(new PermissionUtil.OnGrantedListenerRealize());
    }

    /**
     * 请求权限后回调更新权限
     */
    private void getLocation(PermissionUtil.OnGrantedListener listener) {
        // The listener is kept so the GPS-settings result can retry with the same callbacks.
        this.listener = listener;

        // On consent, the location client starts before the caller's listener is told; on
        // rejection, only the caller's listener runs.
        PermissionUtil.requestLocationPermission(this, new PermissionUtil.OnGrantedListener() {
            @Override
            public void onConsent() {
                initLocation();
                listener.onConsent();
            }

            @Override
            public void onReject() {
                listener.onReject();
            }
        });
    }

    /**
     * 定位回调
     */
    private final AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result or a non-zero error code leaves the displayed values unchanged; only
            // code 0 updates the UI.
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    String address = aMapLocation.getAddress(); //地址
                    double latitude = aMapLocation.getLatitude();//获取纬度
                    double longitude = aMapLocation.getLongitude(); //获取经度
                    double accuracy = aMapLocation.getAccuracy();//该定位结果的精度范围
                    viewBinding.tvAddress.setText("" + address);
                    // Forces six decimal places, so 39.9087 shows as "39.908700". Accuracy in
                    // metres is rounded, so 12.6 shows as "13米".
                    DecimalFormat df = new DecimalFormat("#.000000");
                    viewBinding.tvLatitude.setText(df.format(latitude));
                    viewBinding.tvLongitude.setText(df.format(longitude));
                    viewBinding.tvPrecision.setText(Math.round(accuracy) + "米");
                    //保存成功获取位置权限的状态
                    SpUtils.put("IS_GET_LOCATION_PERMISSION", true);
                } else {
                    LogUtil.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the GPS settings screen, the request is retried only if GPS is now on. Back
        // from the permission screen, location starts only if every location permission is now
        // granted.
        if (requestCode == PermissionUtil.REQUEST_GPS_CODE) {
            // If GPS is still off, nothing happens and the no-location tip stays as it was.
            boolean isOpen = AppPhoneUtil.isOpenGPS(context);
            if (isOpen) {
                getLocation(listener);
            }
        } else if(requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {//检测位置权限回调
            if (PermissionUtil.isAllAccredit(context, PermissionUtil.locationPermission)) {//检测通过
                initLocation();
            }
        }
    }

    /**
     * 启用监听定位状态
     */
    private void registerGpsStatusListener() {
        // locationManager is null until initLocation has run, so this call does nothing before
        // location has started.
        if (locationManager == null) return;
        if (PermissionUtil.isAccredit(context, "android.permission.ACCESS_COARSE_LOCATION")
                && PermissionUtil.isAccredit(context, "android.permission.ACCESS_FINE_LOCATION")) {
            // When the listener is already registered, this early return also skips the toast.
            if (isRegisterGpsSatelliteCallback) return;
            locationManager.addGpsStatusListener(statusListener);
            isRegisterGpsSatelliteCallback = true;
        }else {
            T.sl("请打开定位使用权限，否则无法使用功能");
        }
    }

    private final GpsStatus.Listener statusListener = event -> {
        String sb;
        if (PermissionUtil.isAccredit(context, "android.permission.ACCESS_COARSE_LOCATION")
                && PermissionUtil.isAccredit(context, "android.permission.ACCESS_FINE_LOCATION")) {
            // Permission is checked again on every event because it can be revoked while the
            // listener is attached; a fresh LocationManager is fetched from the activity each
            // time.
            LocationManager locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
            GpsStatus gpsStatus=locationManager.getGpsStatus(null);
            sb = updateGpsStatus(event, gpsStatus);
            viewBinding.tvHint.setText("正在实时扫描卫星数据");
            // The counts are read back from the fields that updateGpsStatus has just set.
            viewBinding.tvRadarSum.setText(radarSum+"颗");
            viewBinding.tvRadarCalibration.setText(radarCalibrationSum+"颗");
            // The bottom text reads used/total, so 8 satellites in the fix out of 14 seen shows as
            // "8/14".
            viewBinding.tvBottomRadar.setText(radarCalibrationSum+"/"+radarSum);
            LogUtil.e("定位卫星", sb + "");
        } else {
            T.sl("请打开定位使用权限，否则无法使用功能");
        }
    };

    /**
     * 移除监听定位状态
     */
    private void removeGpsStatusListener() {
        if (locationManager == null) return;
        locationManager.removeGpsStatusListener(statusListener);
        // Clearing the flag lets the next registerSensor add the listener again.
        isRegisterGpsSatelliteCallback = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts listening only when this fragment is the visible page; otherwise
        // setUserVisibleHint starts it once the page becomes visible.
        if (getUserVisibleHint()) {
            // 开启磁头感应
            registerSensor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭磁头感应
        unregisterSensor();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Compass and GPS-status listening follow page visibility, so a hidden page keeps neither
        // running.
        if (isVisibleToUser) {
            // 开启磁头感应
            registerSensor();
        } else {
            // 关闭磁头感应
            unregisterSensor();
        }
    }

    //关闭传感器监听指南针方向
    private void unregisterSensor() {
        if (compassUtil != null) {
            // 停止定向
            compassUtil.stop();
        }
        // Stopping the compass also detaches the GPS-status listener; registerSensor resumes both
        // together.
        removeGpsStatusListener();
    }

    //注册传感器监听指南针方向
    private void registerSensor() {
        if (compassUtil != null) {
            // 开始定向
            compassUtil.start();
        }
        registerGpsStatusListener();
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other host fails at once with a
        // RuntimeException.
        if (context instanceof OnHomeFragmentInteractionListener) {
            interactionListener = (OnHomeFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment no longer refers to the activity after detaching.
        interactionListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        //销毁定位
        if (mlocationClient != null) {
            // Releases the AMap client started in initLocation.
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean useEventbus() {
        // Returning true makes BaseFragment use the event bus for this fragment, which the
        // @Subscribe method depends on.
        return true;
    }
}
