/*
 * Tests HomeFragment, the first page of MainActivity, through the MainScreen helpers. It covers
 * the heading text and compass view, the location-permission flow and its dialogs, round trips
 * through system settings, a location fix with a geocoded address, and satellite counts. open
 * builds the activity for a first or later visit, with or without permission, and tearDown
 * destroys it, so every test must call open. answer injects the system result for the last
 * permission request. Internals such as the compass listener, the location client and the geocoder
 * are reached by reflection.
 */
package com.dravetix.gpstesttools.fragment;

import static com.dravetix.gpstesttools.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.view.View;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.MainActivity;
import com.dravetix.gpstesttools.util.CompassUtil;
import com.dravetix.gpstesttools.util.PermissionUtil;
import com.dravetix.gpstesttools.util.SpUtils;
import com.dravetix.gpstesttools.view.CompassSatelliteView;
import com.dravetix.gpstesttools.view.CompassSatelliteView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by open and destroyed in tearDown, so a test that never calls open would fail in
     * tearDown.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    private HomeFragment open(boolean firstVisit, boolean permitted) {
        controller = start(firstVisit, permitted);
        return page(controller.get(), 0);
    }

    @Test
    public void headingFromSensorsReachesViewAndLabel() {
        HomeFragment home = open(false, true);
        heading(93);
        assertEquals("93°E", text(home, R.id.tvDirection));
        assertEquals(93, ((CompassSatelliteView) view(home, R.id.mCompassSatelliteView)).getmDegree(), 0.01);
    }

    @Test
    public void headingSectorEdgesAndRepeats() {
        HomeFragment home = open(false, true);
        // Reaches the listener that CompassUtil calls with new degrees, so headings can be fed
        // without sensors.
        CompassUtil.CompassListener compass = ReflectionHelpers.getField(
                ReflectionHelpers.getField(home, "compassUtil"), "listener");
        // Each row is a degree, fed in order, and the label it must give; the number is rounded to
        // whole degrees, so 22.5 gives 23. Letters are checked at sector edges: 22.5 and 22.6 give
        // N, 67.5 gives NE, 337.5 gives N, and 67.6 then gives E.
        String[][] steps = {{"22.5", "23°N"}, {"22.6", "23°N"}, {"67.5", "68°NE"}, {"337.5", "338°N"}, {"67.6", "68°E"}};
        for (String[] step : steps) {
            compass.onNewDegree(Float.parseFloat(step[0]));
            // The degree string is the assertion message, so a failure names its step.
            assertEquals(step[0], step[1], text(home, R.id.tvDirection));
        }
    }

    @Test
    public void firstVisitGrantedStartsLocation() {
        HomeFragment home = open(true, false);
        // Accepting the permission-request dialog leads to the system request; grant and answer
        // then report it granted.
        click(dialog("权限请求"));
        grant();
        answer(PackageManager.PERMISSION_GRANTED, false);
        assertEquals(View.GONE, view(home, R.id.notLocationTip).getVisibility());
    }

    @Test
    public void deniedThenDeniedForGoodLeadsToAppSettings() {
        HomeFragment home = open(true, false);
        MainActivity activity = controller.get();
        click(dialog("权限请求"));
        // Denied while a rationale may still be shown: a failure toast appears, and no
        // manual-settings dialog yet.
        answer(PackageManager.PERMISSION_DENIED, true);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("权限手动设置"));

        // Tapping the no-location tip starts the request again.
        view(home, R.id.notLocationTip).performClick();
        click(dialog("权限请求"));
        // Denied with no rationale allowed counts as denied for good, which brings up the
        // manual-settings dialog.
        answer(PackageManager.PERMISSION_DENIED, false);
        click(dialog("权限手动设置"));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.dravetix.gpstesttools", settings.intent.getDataString());

        // Back from the settings screen (request 9001) with the permission given: location starts.
        grant();
        back(activity, settings);
        assertEquals(View.GONE, view(home, R.id.notLocationTip).getVisibility());
    }

    @Test
    public void deniedForGoodTellsTheListener() {
        HomeFragment home = open(false, false);
        boolean[] rejected = {false};
        // Requests directly through PermissionUtil with a listener that overrides only onReject.
        PermissionUtil.requestFragmentPermission(home, PermissionUtil.locationPermissionDescribe, PermissionUtil.locationPermission,
                new PermissionUtil.OnGrantedListenerRealize() {
                    @Override
                    public void onReject() {
                        rejected[0] = true;
                    }
                });
        click(dialog("权限请求"));
        answer(PackageManager.PERMISSION_DENIED, false);
        assertTrue(rejected[0]);
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        // GPS is switched off before open, so the fragment's start-up check finds it off.
        gps(false);
        open(true, false);
        MainActivity activity = controller.get();
        click(dialog("您的GPS未打开，该功能不能正常使用，请打开GPS"));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Back from the location settings (request 9000) with GPS on: the permission is asked.
        gps(true);
        back(activity, settings);
        // With GPS back on, the permission dialog follows instead of the settings prompt.
        assertNotNull(dialog("权限请求"));
    }

    @Test
    public void locationFixShowsAddressAndCoordinates() {
        HomeFragment home = open(false, true);
        // The client's first answer is "no fix yet" (error 12): nothing changes.
        assertEquals("--", text(home, R.id.tvLatitude));
        // The geocoder inside the location client is shadowed so the fix resolves to the given
        // address line.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "mlocationClient"), "geocoder");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // Coordinates show six decimals, and precision is rounded to whole metres: 12.6 shows 13.
        fix(39.9087, 116.3975, 12.6f);
        assertEquals("北京市东城区东长安街", text(home, R.id.tvAddress));
        assertEquals("39.908700", text(home, R.id.tvLatitude));
        assertEquals("116.397500", text(home, R.id.tvLongitude));
        assertEquals("13米", text(home, R.id.tvPrecision));
        // A fix also records in SpUtils that location permission was obtained.
        assertEquals(true, SpUtils.get("IS_GET_LOCATION_PERMISSION", false));
    }

    @Test
    public void satellitesCountedAndUsedOnesDrawn() {
        HomeFragment home = open(false, true);
        // 12 satellites are in view and 7 are used; the compass view's list holds only the 7 used
        // ones.
        satellites(12, 7);
        heading(40);
        assertEquals("12颗", text(home, R.id.tvRadarSum));
        assertEquals("7颗", text(home, R.id.tvRadarCalibration));
        assertEquals("7/12", text(home, R.id.tvBottomRadar));
        assertEquals(7, ((CompassSatelliteView) view(home, R.id.mCompassSatelliteView)).getNumSatelliteList().size());
    }

    /** The system's answer to the last permission request. */
    private void answer(int result, boolean rationale) {
        Activity activity = controller.get();
        // The rationale flag is set for each location permission, because the flow picks between a
        // toast and the settings dialog from it.
        for (String p : PermissionUtil.locationPermission) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, rationale);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PermissionUtil.locationPermission)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result});
        // Calls the activity's hidden result dispatcher with the last request's code, as the
        // system would after its dialog, so the result reaches the fragment that asked.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ClassParameter.from(Intent.class, data));
        // Pending main-thread work from the result runs before the caller's assertions.
        idle();
    }
}
