/*
 * Lists three map apps by name. A tap asks PackageManager whether the matching package is
 * installed, then opens a driving-route URI built from the stored point, limited to that package.
 * NAMES and PACKAGES are parallel, and the list index also picks the URI format, so all three must
 * keep the same order.
 */
package com.dravetix.gpstesttools.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.T;

/**
 * Offers the installed map apps to navigate to a point; a map app that is not installed gets a
 * toast instead.
 */
public class MapNaviDialog {

    /**
     * Parallel to PACKAGES and to the cases in naviUri: indexes 0, 1 and 2 name the same app in
     * all three.
     */
    private static final String[] NAMES = {"高德地图", "百度地图", "腾讯地图"};
    private static final String[] PACKAGES = {"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"};

    private final Context context;
    private LatLng latLng;

    public MapNaviDialog(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the user picks an app, since naviUri reads latLng at that moment.
     */
    public MapNaviDialog setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("选择导航地图")
                .setItems(NAMES, (dialog, which) -> navigate(which))
                .setNegativeButton("取消", null)
                .show();
    }

    private void navigate(int which) {
        try {
            // Throws NameNotFoundException when the package is absent; the returned info itself is
            // not used.
            context.getPackageManager().getPackageInfo(PACKAGES[which], 0);
        } catch (PackageManager.NameNotFoundException e) {
            T.s("未安装" + NAMES[which]);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(naviUri(which)));
        // Limiting the intent to the package keeps the system from offering another app that
        // handles the same scheme.
        intent.setPackage(PACKAGES[which]);
        context.startActivity(intent);
    }

    /**
     * Each app's published scheme for driving directions to the point (GCJ-02 coordinates, as AMap
     * gives them).
     */
    private String naviUri(int which) {
        // The app name goes in as the source or referer; the second URI sends the package instead.
        String app = PublicUtil.getAppName();
        switch (which) {
            case 0:
                return "androidamap://navi?sourceApplication=" + app + "&lat=" + latLng.latitude
                        + "&lon=" + latLng.longitude + "&dev=0&style=2";
            case 1:
                return "baidumap://map/direction?destination=" + latLng.latitude + "," + latLng.longitude
                        + "&coord_type=gcj02&mode=driving&src=" + PublicUtil.getAppPackage();
            // Any index past 1 lands here, which with three names means only index 2.
            default:
                return "qqmap://map/routeplan?type=drive&tocoord=" + latLng.latitude + "," + latLng.longitude
                        + "&referer=" + app;
        }
    }
}
