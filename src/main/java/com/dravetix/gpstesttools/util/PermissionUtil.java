/*
 * Gates features behind Android runtime permissions and the GPS switch. It shows an explanatory
 * dialog before asking, and sends the user to system settings once asking no longer works. Callers
 * pass an OnGrantedListener. requestLocationPermission checks GPS first and then delegates to
 * requestPermission or requestFragmentPermission. Those skip straight to onConsent when everything
 * is already granted or the device predates runtime permissions; otherwise a dialog leads to an
 * RxPermissions request whose combined result picks consent, a plain reject, or a reject followed
 * by a second dialog that opens the app details page.
 */
package com.dravetix.gpstesttools.util;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravetix.gpstesttools.base.BaseApplication;
import com.dravetix.gpstesttools.dialog.DialogTextViewBuilder;

/**
 * Holds only static members and keeps no per-call state; the permission arrays and their
 * descriptions are the inputs that requestLocationPermission and jumpAwardLocationPermission read.
 */
public class PermissionUtil {

    /**
     * 进入应用权限设置界面请求码
     */
    public static final int PERMISSION_REQUEST_CODE = 9001;

    /**
     * 打开GPS设置界面请求码
     */
    public static final int REQUEST_GPS_CODE = 9000;

    /**
     * 定位权限
     */
    public static String[] locationPermission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Inserted as the permission name into both dialog texts when location is requested.
     */
    public static String locationPermissionDescribe = "定位权限";

    /**
     * 文件读写权限
     */
    public static String[] writeReadPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String writeReadPermissionDescribe = "文件读写权限";

    /**
     * Receives the outcome of requestPermission and requestFragmentPermission; onConsent can
     * arrive synchronously, before the request method returns, when nothing needs asking.
     */
    public interface OnGrantedListener {

        void onConsent();
        void onReject();
    }

    /**
     * Used by jumpAwardLocationPermission, which calls onAward only when GPS is on and location is
     * already granted, and otherwise calls nothing.
     */
    public interface PermissionAwardListener {

        void onAward();
    }

    /**
     * Empty implementation so callers can subclass it and override just the callback they care
     * about.
     */
    public static class OnGrantedListenerRealize implements OnGrantedListener {

        @Override
        public void onConsent() {
        }

        @Override
        public void onReject() {
        }
    }

    /**
     * 判断权限是否开启
     *
     * @param permission 权限
     * @return true为开启了指定权限,false为未开启指定权限
     */
    public static boolean isAccredit(Context context, String permission) {
        // Checks through the application context, so the result does not depend on which activity
        // or fragment supplied the context.
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否拥有所有权限（传递进来的所有权限）
     *
     * @param permissions 将需要判断的权限都放一块
     * @return true为都授权了，false为存在没有授权的
     */
    public static boolean isAllAccredit(Context context, String[] permissions) {

        // An empty array never enters the loop and therefore counts as fully granted.
        for (String permission : permissions) {

            //只要有一个授权没成功就返回false
            if (!isAccredit(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The system request runs only from the explanation dialog's oneClick; this method handles no
     * other button, so cancelling the dialog leads to no OnGrantedListener call from here.
     */
    public static void requestPermission(FragmentActivity activity, String permissionName, String[] permissions, OnGrantedListener listener) {

        //该机型为6.0以上才使用该方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //先判断权限是否已经授了
            if (isAllAccredit(activity, permissions)) {

                // Already granted: no dialog is shown and consent is reported at once.
                listener.onConsent();
            } else {

                //开启权限请求
                DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(activity,
                        "权限请求", "当前功能需要用到" + permissionName + "，请打开该权限，否则无法正常使用。",
                        "授权");

                builder.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {

                    @Override
                    public void oneClick() {

                        // requestEachCombined merges all requested permissions into one emission:
                        // granted only when every one is granted,
                        // shouldShowRequestPermissionRationale when at least one was denied but
                        // can still be asked for again.
                        new RxPermissions(activity).requestEachCombined(permissions).subscribe(permission -> {

                            if (permission.granted) {

                                //用户全部允许才走后续逻辑
                                listener.onConsent();
                            } else if (permission.shouldShowRequestPermissionRationale) {

                                // Denied without "don't ask again", so the system prompt can still
                                // appear next time; only a toast is added before onReject.
                                Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                                listener.onReject();
                            } else {

                                // Denied permanently, so the system prompt will no longer appear
                                // and the user is offered the app details page instead, after
                                // onReject has already been delivered.
                                listener.onReject();

                                //授权操作处理
                                DialogTextViewBuilder.Builder builder2 = new DialogTextViewBuilder.Builder(activity,
                                        "权限手动设置", "请在权限设置中授予\"" + permissionName + "\"，否则该功能无法使用",
                                        "去设置");

                                builder2.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {

                                    @Override
                                    public void oneClick() {
                                        // The activity sees its return from settings through
                                        // onActivityResult with PERMISSION_REQUEST_CODE; whatever
                                        // the user changes there is not reported through listener.
                                        goIntentSetting(activity, PERMISSION_REQUEST_CODE);
                                    }
                                });

                                builder2.build(false);
                            }
                        }, Throwable::printStackTrace);
                    }
                });

                builder.build(false);
            }
        } else {

            // Below API 23 permissions are granted at install time, so there is nothing to ask.
            listener.onConsent();
        }
    }

    public static void requestFragmentPermission(Fragment fragment, String permissionName, String[] permissions, OnGrantedListener listener) {

        // This context drives the checks, dialogs and toast, while RxPermissions and
        // goIntentSetting take the fragment itself so results route back to the fragment.
        Context context = fragment.getContext();

        //该机型为6.0以上才使用该方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //先判断权限是否已经授了
            if (isAllAccredit(context, permissions)) {

                listener.onConsent();
            } else {

                //开启权限请求
                DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                        "权限请求", "当前功能需要用到" + permissionName + "，请打开该权限，否则无法正常使用。",
                        "授权");

                builder.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {

                    @Override
                    public void oneClick() {

                        // Same combined-result handling as requestPermission, but the request is
                        // bound to the fragment.
                        new RxPermissions(fragment).requestEachCombined(permissions).subscribe(permission -> {

                            if (permission.granted) {

                                //用户全部允许才走后续逻辑
                                listener.onConsent();
                            } else if (permission.shouldShowRequestPermissionRationale) {

                                Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                                listener.onReject();
                            } else {

                                // As in the activity version, onReject fires before the settings
                                // dialog is shown.
                                listener.onReject();

                                //授权操作处理
                                DialogTextViewBuilder.Builder builder2 = new DialogTextViewBuilder.Builder(context,
                                        "权限手动设置", "请在权限设置中授予\"" + permissionName + "\"，否则该功能无法使用",
                                        "去设置");

                                builder2.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {

                                    @Override
                                    public void oneClick() {
                                        goIntentSetting(fragment, PERMISSION_REQUEST_CODE);
                                    }
                                });

                                builder2.build(false);
                            }
                        }, Throwable::printStackTrace);
                    }
                });

                builder.build(false);
            }
        } else {

            listener.onConsent();
        }
    }

    /**
     * 跳转授予定位权限
     */
    public static void jumpAwardLocationPermission(PermissionAwardListener listener) {

        //GPS是否打开
        if (!AppPhoneUtil.isOpenGPS(BaseApplication.getContext())) {
            // Returns silently with no callback, so the caller cannot tell whether GPS or the
            // permission check stopped it.
            return;
        }

        //判断权限是否开启
        if (!PermissionUtil.isAllAccredit(BaseApplication.getContext(), PermissionUtil.locationPermission)) {
            return;
        }

        listener.onAward();
    }

    /**
     * GPS is checked before permissions because location stays unusable with the switch off, even
     * when granted.
     */
    public static void requestLocationPermission(Fragment fragment, PermissionUtil.OnGrantedListener listener) {

        Context context = fragment.getContext();

        //判断GPS是否打开
        if (!AppPhoneUtil.isOpenGPS(context)) {

            // With GPS off, the permission request is skipped entirely and the listener is never
            // called; the caller sees the GPS settings result through REQUEST_GPS_CODE.
            DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                    "提示", "您的GPS未打开，该功能不能正常使用，请打开GPS", "打开");
            // DialogOnClickListener is implemented directly here, so twoClick is spelled out and
            // left empty.
            builder.twoButton("取消").listener(new DialogTextViewBuilder.DialogOnClickListener() {
                @Override
                public void oneClick() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Started from the fragment so onActivityResult arrives there with
                    // REQUEST_GPS_CODE; the permission request is not resumed automatically
                    // afterwards.
                    fragment.startActivityForResult(intent, REQUEST_GPS_CODE);
                }

                @Override
                public void twoClick() {

                }
            });

            builder.build(false);
        } else {

            PermissionUtil.requestFragmentPermission(fragment, PermissionUtil.locationPermissionDescribe, locationPermission, listener);
        }
    }

    public static void requestLocationPermission(FragmentActivity context, PermissionUtil.OnGrantedListener listener) {

        //判断GPS是否打开
        if (!AppPhoneUtil.isOpenGPS(context)) {

            // As in the fragment overload, GPS being off means listener is not invoked; only this
            // settings dialog appears.
            DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                    "提示", "您的GPS未打开，该功能不能正常使用，请打开GPS", "打开");
            builder.twoButton("取消").listener(new DialogTextViewBuilder.DialogOnClickListener() {
                @Override
                public void oneClick() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The result comes back to this activity's onActivityResult with
                    // REQUEST_GPS_CODE.
                    context.startActivityForResult(intent, REQUEST_GPS_CODE);
                }

                @Override
                public void twoClick() {

                }
            });

            builder.build(false);
        } else {

            PermissionUtil.requestPermission(context, PermissionUtil.locationPermissionDescribe, locationPermission, listener);
        }
    }

    public static void goIntentSetting(FragmentActivity activity, int requestCode) {

        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens the settings screen directly on this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // A failure to start the settings screen, such as no matching activity, is printed instead
        // of thrown, so the caller simply receives no result.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goIntentSetting(Fragment fragment, int requestCode) {

        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name is read from the fragment's context, which getContext supplies only
        // while the fragment is attached.
        intent.setData(Uri.fromParts("package", fragment.getContext().getPackageName(), null));
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 需在设置里操作授权允许
     */
    public static void operationOpenPermission(Context context) {

        // The message always names the location permission, whatever the caller needs.
        DialogTextViewBuilder.Builder builder = new DialogTextViewBuilder.Builder(context,
                "权限手动设置", "请在权限设置中授予\"定位权限\"，否则该功能无法使用",
                "去设置");

        builder.twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {

            @Override
            public void oneClick() {

                // Keeps whatever ListenerRealize does on oneClick before the settings screen
                // opens.
                super.oneClick();

                Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                try {
                    // Plain startActivity, unlike goIntentSetting, so no result returns to any
                    // caller.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.build(false);
    }

    /**
     * 判断该手机是否是API 26以下的oppo或vivo机型
     *
     * @return true为符合条件的机型
     */
    public static boolean isDeepCustomizationSystem() {

        //手机的品牌
        String phoneBrand = Build.BRAND;

        //API < 26 且oppo或vivo
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O && (phoneBrand.equalsIgnoreCase("oppo") || phoneBrand.equalsIgnoreCase("vivo"));
    }
}
