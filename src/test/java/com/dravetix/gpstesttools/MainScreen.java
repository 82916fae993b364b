/*
 * Sets up and drives MainActivity under Robolectric. configs seeds the pay settings. start
 * registers the accelerometer, magnetic and orientation sensors and can grant location permission
 * before it builds the activity. The page, view and text helpers read fragments out of the
 * ViewPager. The input helpers fake sensor readings, satellite status and GPS locations, and each
 * ends by draining the main looper so the app's listeners have run before the test asserts.
 */
package com.dravetix.gpstesttools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravetix.gpstesttools.activity.MainActivity;
import com.dravetix.gpstesttools.adapter.MenuAdapter;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.shadows.ShadowGpsLocationManager;
import com.dravetix.gpstesttools.util.PermissionUtil;
import com.dravetix.gpstesttools.util.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Test helper: starts MainActivity on a device with the compass sensors and reads its pages. */
public final class MainScreen {

    /**
     * Same text that UseTimeChargeUtil shows when the free time is used up, so dialog(PAY_HINT)
     * finds the pay hint.
     */
    public static final String PAY_HINT = "免费使用时长已用完，开通会员后可继续使用全部功能。";

    /**
     * free_time is compared with the seconds UseTimeChargeUtil adds up one tick at a time, so "2"
     * allows two seconds of use.
     */
    public static void configs(String needPay, String freeTime) {
        Map<String, String> configs = new HashMap<>();
        configs.put("is_need_pay", needPay);
        configs.put("free_time", freeTime);
        CacheUtils.setConfigs(configs);
    }

    /** Starts the main screen; firstVisit: the home page has not been shown before. */
    public static ActivityController<MainActivity> start(boolean firstVisit, boolean permitted) {
        SpUtils.put("IS_FIRST_IN_HOME", firstVisit);
        // The sensors are registered before the activity is built, so they already exist when it
        // asks the SensorManager for them.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
        }
        if (permitted) {
            // Permission is granted before the activity exists, so any check made while it starts
            // sees it granted.
            grant();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.locationPermission);
    }

    /** Returns to the activity from a screen it started for a result. */
    public static void back(MainActivity activity, ShadowActivity.IntentForResult started) {
        // Delivers RESULT_OK with no data under the captured request code, as if the started
        // screen had returned, then runs the callbacks this triggers.
        activity.getActivityResultRegistry().dispatchResult(started.requestCode, Activity.RESULT_OK, null);
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // The unchecked cast is not checked here; a wrong T fails later with ClassCastException
        // where the result is assigned.
        return (T) ((MenuAdapter) pager.getAdapter()).getItem(position);
    }

    public static <T extends View> T view(Fragment page, int id) {
        return page.requireView().findViewById(id);
    }

    public static String text(Fragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The AlertDialog showing with this title or message, or null. */
    public static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches the title or the message of a showing AlertDialog, and the first match in
            // shown order wins. String.valueOf turns a missing title into "null" instead of
            // failing.
            if (d instanceof AlertDialog && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    public static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void gps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void sensor(int type, float... values) {
        Sensor sensor = sensorManager().getDefaultSensor(type);
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
        idle();
    }

    /** A device lying flat whose top points the given degrees east of magnetic north. */
    public static void heading(double degrees) {
        // Gravity on the z axis alone means the device lies face up.
        sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        double r = Math.toRadians(degrees);
        // The horizontal field points to magnetic north in device axes. At 0° it is (0, 20) along
        // the top edge; at 90° it is (-20, 0), to the left, so the top faces east. The -40
        // vertical part does not change the heading of a flat device.
        sensor(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40f);
    }

    public static void satellites(int total, int used) {
        // The status is delivered through the project's ShadowGpsLocationManager, which must be
        // the active shadow for LocationManager or the cast below fails.
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int svid = 1; svid <= total; svid++) {
            // Satellites get svids 1 to total, cn0 30 dB-Hz, elevation 45° and azimuth 20° per
            // svid, and the first used of them are marked used in fix. So satellites(5, 3) gives
            // five satellites seen and three used.
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, svid * 20f,
                    true, true, svid <= used, false, 0f, false, 0f);
        }
        ((ShadowGpsLocationManager) Shadow.extract(locationManager())).simulateGnssStatus(builder.build());
        idle();
    }

    public static void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }
}
