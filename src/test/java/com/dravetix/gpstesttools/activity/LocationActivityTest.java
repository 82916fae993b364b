/*
 * Drives LocationActivity and its map view under Robolectric. start builds the activity and
 * returns its map, and tearDown destroys it, so every test must call start. Keyword searches run
 * on a background thread named PoiSearch, whose answer is posted to the main looper. The helpers
 * wait for that thread to end and then drain the looper, which lets a test hold an answer back to
 * check that an outdated one is dropped. Other tests cover recentring on GPS locations, the zoom
 * buttons, choosing a result, navigation, sharing and the usage-time pay hint.
 */
package com.dravetix.gpstesttools.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.net.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    private ActivityController<LocationActivity> controller;
    private LocationActivity activity;

    private AMap start() {
        controller = Robolectric.buildActivity(LocationActivity.class).setup();
        activity = controller.get();
        return ((MapView) activity.findViewById(R.id.mMapView)).getMap();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 250 rounds, about five seconds, then asserts, so a wait
        // that never ends fails instead of hanging.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.etAddress)).setText(keyword);
        activity.findViewById(R.id.tvSearchAddress).performClick();
    }

    /** Waits for the search thread to end, which it does once its answer is posted. */
    private static void awaitAnswerPosted() throws InterruptedException {
        // Threads are found by name, so any other thread named PoiSearch would also hold up the
        // wait.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("PoiSearch")));
    }

    private void searchAndWait(String keyword) throws InterruptedException {
        search(keyword);
        awaitAnswerPosted();
        // Runs the posted answer on the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.mListView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertCamera(AMap map, double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        // The target is compared exactly and the zoom with no tolerance, so the activity must set
        // exactly these values.
        assertEquals(new LatLng(lat, lng), camera.target);
        assertEquals(zoom, camera.zoom, 0);
    }

    private static void fix(LocationManager lm, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The location is stamped with the current elapsed-realtime clock, and the clock then
        // moves on two seconds before delivery, so consecutive locations arrive two seconds apart.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(lm).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void myLocationCentresOnceAndRecentres() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AMap map = start();
        // Before any location arrives, the recentre button only shows a toast.
        activity.findViewById(R.id.ivRestartLocation).performClick();
        assertEquals("还未获取到定位", ShadowToast.getTextOfLatestToast());

        // A location at latitude 0 leaves the camera at the default point with zoom 10 and sets
        // style type 4.
        fix(lm, 0, 120.5);
        assertEquals(4, map.getMyLocationStyle().getMyLocationType());
        assertCamera(map, 39.908692, 116.397477, 10);
        // The first location with a non-zero latitude switches the style to type 5 and centres the
        // camera on it at zoom 15.
        fix(lm, 30.5, 120.5);
        assertEquals(5, map.getMyLocationStyle().getMyLocationType());
        assertCamera(map, 30.5, 120.5, 15);
        // Later locations no longer move the camera.
        fix(lm, 31.5, 121.5);
        assertCamera(map, 30.5, 120.5, 15);

        // The button recentres on the latest location, 31.5, 121.5.
        activity.findViewById(R.id.ivRestartLocation).performClick();
        assertCamera(map, 31.5, 121.5, 15);
    }

    @Test
    public void zoomButtonsZoomInAndOut() {
        AMap map = start();
        // Zoom starts at 10, so one step in gives 11 and two steps out give 9.
        activity.findViewById(R.id.ivMapNear).performClick();
        assertEquals(11, map.getCameraPosition().zoom, 0);
        activity.findViewById(R.id.ivMapFar).performClick();
        activity.findViewById(R.id.ivMapFar).performClick();
        assertEquals(9, map.getCameraPosition().zoom, 0);
    }

    /** A real InputMethodManager is active while it serves a view; the default shadow says never. */
    @Implements(InputMethodManager.class)
    public static class ActiveImm extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ActiveImm.class)
    public void searchFillsListHidesKeyboardAndDropsStaleAnswers() throws InterruptedException {
        start();
        // A keyword of spaces counts as empty and only shows a toast.
        search("  ");
        assertEquals("请输入要搜索的地址", ShadowToast.getTextOfLatestToast());

        EditText et = activity.findViewById(R.id.etAddress);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focusing the field and showing the keyboard first is what makes the hidden-keyboard
        // check after the search meaningful.
        shadowOf(activity).setCurrentFocus(et);
        imm.showSoftInput(et, 0);
        searchAndWait("站");
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(20, list().getAdapter().getCount());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // The 公园 answer is posted but runs only after a newer search: it must be dropped.
        search("公园");
        awaitAnswerPosted();
        // This newer search starts before the 公园 answer runs. Idling then runs that answer, which
        // must leave the 20 rows from 站 in place.
        search("不存在的地方");
        shadowOf(getMainLooper()).idle();
        assertEquals(20, list().getAdapter().getCount());
        // The newest search finds nothing, and its answer may still be on its thread, so each poll
        // idles the looper until its toast shows.
        await(() -> {
            shadowOf(getMainLooper()).idle();
            return "无搜索结果".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private void choose(String keyword) throws InterruptedException {
        searchAndWait(keyword);
        // The row view is passed as null, so the item-click listener must not need it.
        list().performItemClick(null, 0, 0);
    }

    @Test
    public void choosingResultMarksItAndShowsMenu() throws InterruptedException {
        AMap map = start();
        choose("公园");
        // Choosing a result centres the camera on it at zoom 16.
        assertCamera(map, 39.925630, 116.396720, 16);
        View row = list().getAdapter().getView(0, null, list());
        assertEquals(activity.getColor(R.color.row_selected), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("选择位置", map.getMapScreenMarkers().get(0).getTitle());
        assertEquals("【目标位置】北京市西城区景山西街44号景山公园", text(R.id.tvAddress));
        // Formatted by PublicUtil.latLongitudeTransition: 39.92563° is 14373227 hundredths of a
        // second, which split into 39°, 55′ and 32.27″.
        assertEquals("北纬 39°55′32.27″", text(R.id.tvLatitude));
        assertEquals("东经 116°23′48.19″", text(R.id.tvLongitude));
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMenu).getVisibility());

        choose("基督像");
        // A second choice replaces the marker instead of adding another one.
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(new LatLng(-22.951916, -43.210487), map.getMapScreenMarkers().get(0).getPosition());
        // Negative coordinates get the southern and western prefixes with absolute values, so
        // 22.951916° gives 22°57′6.90″ with unpadded seconds.
        assertEquals("南纬 22°57′6.90″", text(R.id.tvLatitude));
        assertEquals("西经 43°12′37.75″", text(R.id.tvLongitude));
    }

    @Test
    public void navigateStartsInstalledMapAppOrToasts() throws InterruptedException {
        start();
        choose("基督像");
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // The first navigation option's app now counts as installed.
        shadowOf(activity.getPackageManager()).installPackage(amap);

        activity.findViewById(R.id.tvNavi).performClick();
        // Item 0 targets the installed package and passes the chosen point's coordinates in the
        // data URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertTrue(intent.getDataString().contains("lat=-22.951916&lon=-43.210487"));

        activity.findViewById(R.id.tvNavi).performClick();
        // Item 1's app is not installed, so choosing it only shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsChosenAddress() throws InterruptedException {
        start();
        choose("基督像");
        activity.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享地址", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("里约热内卢圣特雷莎科尔科瓦多山基督像", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void usedUpTrialShowsPayHintThatCloses() {
        Map<String, String> configs = new HashMap<>();
        configs.put("is_need_pay", "true");
        configs.put("free_time", "2");
        // Two free seconds with pay needed; the test sets no VIP login.
        CacheUtils.setConfigs(configs);
        start();
        // From a fresh start the count needs two one-second ticks, and three seconds leave room to
        // spare.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button closes the screen, as in the compass test.
        assertTrue(activity.isFinishing());
    }
}
