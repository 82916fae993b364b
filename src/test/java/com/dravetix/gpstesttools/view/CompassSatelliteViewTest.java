/*
 * Robolectric test of where CompassSatelliteView puts satellite markers. Two GPS satellites are
 * drawn on a 500-pixel view, one at elevation 90 and one at elevation 0, both at azimuth 0. The
 * Canvas used records each drawBitmap position instead of painting.
 */
package com.dravetix.gpstesttools.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompassSatelliteViewTest {

    @Test
    public void overheadSatelliteAtCentreHorizonOnOuterRing() {
        // In addSatellite, elevation comes before azimuth. So satellite 1 has elevation 90 and
        // azimuth 0, and satellite 2 has elevation 0 and azimuth 0.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30f, 90f, 0f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30f, 0f, 0f, true, true, true, false, 0f, false, 0f)
                .build();
        List<GpsSatellite> satellites = new ArrayList<>();
        // GpsStatus.create turns the GnssStatus into the GpsSatellite list that setData takes.
        GpsStatus.create(status, 0).getSatellites().forEach(satellites::add);
        CompassSatelliteView view = new CompassSatelliteView(RuntimeEnvironment.getApplication());
        view.setData(0, satellites);
        int size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 500, 500);

        List<String> drawn = new ArrayList<>();
        // Only drawBitmap(Bitmap, float, float, Paint) is recorded, so markers drawn through other
        // Canvas methods would be missed.
        view.draw(new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(left + "," + top);
            }
        });
        // Centre 250, outer ring radius 140; each 40-pixel marker is placed by its corner.
        assertEquals(Arrays.asList("230.0,230.0", "230.0,90.0"), drawn);
    }
}
