/*
 * Static helpers that reach the app through BaseApplication's context, for the app's name, package
 * and package info, its manifest meta-data, and a few view, bitmap and dialog chores. Every lookup
 * by package name goes through getAppPackage, so it reads the running app's own entry. No helper
 * keeps state between calls.
 */
package com.dravetix.gpstesttools.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.dravetix.gpstesttools.base.BaseApplication;
import com.dravetix.gpstesttools.dialog.DialogTextViewBuilder;

import java.util.Locale;

public class PublicUtil {

    public static String getAppName() {
        Context context = BaseApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getAppInfo() {
        try {
            return BaseApplication.getContext().getPackageManager().getPackageInfo(getAppPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown as IllegalStateException, so callers never get a
            // null PackageInfo back.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppPackage() {
        return BaseApplication.getContext().getPackageName();
    }

    /**
     * The application's meta-data value as text, or null when it is absent. A number written in the
     * manifest is stored as an Integer, so the value is read as an Object.
     */
    public static String metadata(String name) {
        try {
            ApplicationInfo info = BaseApplication.getContext().getPackageManager()
                    .getApplicationInfo(getAppPackage(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup reads the same as an absent key: null.
            return null;
        }
    }

    /**
     * The absolute value of a latitude or longitude as degrees, minutes and seconds, e.g. 39.9087
     * gives 39°54′31.32″.
     */
    public static String latLongitudeTransition(double value) {
        // Rounds to whole hundredths of a second before splitting, so a value just under a full
        // minute carries over instead of printing 60.00″; the sign is dropped. For 39.92563, the
        // 14373227 hundredths give 39 degrees, the remainder 333227 gives 55 minutes, and 3227
        // gives 32.27 seconds.
        long hundredths = Math.round(Math.abs(value) * 360000);
        long degrees = hundredths / 360000;
        long minutes = hundredths % 360000 / 6000;
        // Seconds keep two decimals but get no leading zero, so 6.9 seconds prints as 6.90.
        double seconds = hundredths % 6000 / 100.0;
        return degrees + "°" + minutes + "′" + String.format(Locale.US, "%.2f", seconds) + "″";
    }

    public static void setTextViewBold(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
        // Changing the paint does not schedule a redraw by itself, so invalidate asks for one.
        textView.invalidate();
    }

    public static Bitmap changeBitmapSize(Bitmap bitmap, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // Each axis scales by target size over source size, so a 200×100 bitmap sized to 100×100
        // is halved horizontally and kept vertically; the filter flag smooths the result.
        matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Tells the user that the network is off and offers the network settings.
     */
    public static void openNetHint(Context context) {
        new DialogTextViewBuilder.Builder(context, "提示", "网络未连接，请检查网络设置", "去设置")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        // oneClick opens the system wireless settings from the given context; the
                        // button added by twoButton gets no override here.
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).build(false);
    }
}
