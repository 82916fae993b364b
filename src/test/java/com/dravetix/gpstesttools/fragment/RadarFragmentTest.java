/*
 * Robolectric tests of the radar page, which sits at index 1 in MainActivity's pages. The tests
 * set GPS state, location fixes, orientation readings and satellite counts through the MainScreen
 * helpers, then read the page's text views back. Each test stores its ActivityController in the
 * field so that tearDown can destroy the activity and then check the shadow LocationManager.
 */
package com.dravetix.gpstesttools.fragment;

import static com.dravetix.gpstesttools.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.location.LocationManager;
import android.provider.Settings;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.MainActivity;
import com.dravetix.gpstesttools.view.CompassSatelliteView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RadarFragmentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Destroy comes first, so the location-request check below sees the state after the
        // activity and its fragments are gone.
        controller.destroy();
        // Leaving the screen stops every location update.
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsOffOffersLocationSettingsThenShowsFix() {
        gps(false);
        // GPS is off before the activity starts, so the page opens with the GPS dialog that is
        // clicked below.
        controller = start(false, true);
        MainActivity activity = controller.get();
        RadarFragment radar = page(activity, 1);
        click(dialog("您的GPS未打开，不能进行定位，请打开GPS"));
        // The click must have started the system location-source settings screen for a result. The
        // recorded intent is kept so that back() can answer it.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Back from the settings (request 2002) with GPS on: the radar starts locating.
        gps(true);
        // The fix is set before returning, so there is a position to show once locating starts.
        fix(39.9087, 116.3975, 12.6f);
        back(activity, settings);
        assertEquals("39.9087", text(radar, R.id.tvLatitude));
    }

    @Test
    public void showsFixesHeadingAndSatellites() {
        fix(39.9087, 116.3975, 12.6f);
        controller = start(false, true);
        MainActivity activity = controller.get();
        // Here the radar is reached through its tvRadar tab, with the main looper idled, rather
        // than straight from the GPS dialog.
        activity.findViewById(R.id.tvRadar).performClick();
        idle();
        RadarFragment radar = page(activity, 1);
        assertEquals("39.9087", text(radar, R.id.tvLatitude));
        assertEquals("116.3975", text(radar, R.id.tvLongitude));
        assertEquals("12.6", text(radar, R.id.tvPrecision));

        // A second fix replaces the first in the views, and an accuracy of 5f is shown as "5.0".
        fix(31.2304, 121.4737, 5f);
        assertEquals("31.2304", text(radar, R.id.tvLatitude));
        assertEquals("5.0", text(radar, R.id.tvPrecision));

        sensor(Sensor.TYPE_ORIENTATION, 200f, 0f, 0f);
        assertEquals("200°S", text(radar, R.id.tvDirection));

        // Twelve satellites are set, then another orientation event is sent. The text then shows
        // the second count first ("7/12"), and the compass view's list holds all 12.
        satellites(12, 7);
        sensor(Sensor.TYPE_ORIENTATION, 250f, 0f, 0f);
        assertEquals("7/12", text(radar, R.id.tvBottomRadar));
        assertEquals(12, ((CompassSatelliteView) view(radar, R.id.mCompassRadarView)).getNumSatelliteList().size());
    }
}
