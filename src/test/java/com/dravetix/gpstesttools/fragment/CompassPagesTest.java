/*
 * Checks the two pages of CompassActivity against simulated sensors. The compass page turns its
 * dial and labels from accelerometer and magnetometer readings and honours a tap-to-lock toggle.
 * The level page moves its bubble and angle labels from accelerometer tilt. start registers fake
 * sensors of the given types before building the activity, so they exist when the activity looks
 * for them. send then pushes one reading of a type to that sensor's listeners, and face pairs flat
 * gravity with a horizontal field direction to set a heading.
 */
package com.dravetix.gpstesttools.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.CompassActivity;
import com.dravetix.gpstesttools.util.ScreenUtils;
import com.dravetix.gpstesttools.view.CompassView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** CompassActivity's two pages: CompassFragment and GradienterFragment. */
@RunWith(RobolectricTestRunner.class)
public class CompassPagesTest {

    /**
     * The shadow of the application's sensor service, shared by start and send.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    private ActivityController<CompassActivity> start(int... sensorTypes) {
        for (int type : sensorTypes) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
        return Robolectric.buildActivity(CompassActivity.class).setup();
    }

    private void send(int type, float... values) {
        // Uses the first registered sensor of the type; start must have added one, or get(0)
        // throws.
        Sensor sensor = sensors.getSensorList(type).get(0);
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /** Flat device; the field points north (and down), given in the device's x and y. */
    private void face(float northX, float northY) {
        // Gravity straight along +z means the device is flat and face up. The field is scaled by
        // 20 and given a downward z of -40, so only its x and y set the heading. For example,
        // face(-1, 0) puts north along -x, which reads as 90°, east.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, northX * 20, northY * 20, -40);
    }

    private static void tap(CompassView view, float x, float y) {
        // A single ACTION_DOWN at the point is enough for the view to act on the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String text(CompassActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headingTurnsDialUntilLocked() {
        ActivityController<CompassActivity> controller =
                start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        CompassActivity activity = controller.get();
        CompassView compass = activity.findViewById(R.id.mCompassView);
        face(-1, 0);
        assertEquals(90, compass.getmDegree(), 0.5);
        assertEquals("90°", text(activity, R.id.tvDegree));
        assertEquals("东", text(activity, R.id.tvDirection));

        tap(compass, compass.getWidth() / 2f, compass.getHeight() / 2f);
        assertFalse(compass.isLock());
        boolean[] heard = {false};
        compass.setLockListener(lock -> heard[0] = lock);
        tap(compass, compass.getWidth() - 1, 0); // the "锁定" label, top right
        assertTrue(compass.isLock());
        assertTrue(heard[0]);
        // While locked, a new south reading leaves the dial and the label at 90°.
        face(0, -1);
        assertEquals(90, compass.getmDegree(), 0.5);
        assertEquals("90°", text(activity, R.id.tvDegree));

        // Tapping the label again unlocks, so the same south reading now turns the dial to 180°.
        tap(compass, compass.getWidth() - 1, 0);
        face(0, -1);
        assertEquals(180, compass.getmDegree(), 0.5);
        assertEquals("南", text(activity, R.id.tvDirection));
        face(0.1736f, 0.9848f); // 350°: nearer north than north-west
        assertEquals("350°", text(activity, R.id.tvDegree));
        assertEquals("北", text(activity, R.id.tvDirection));
        controller.destroy();
    }

    @Test
    public void levelBubbleMovesTowardRaisedSide() {
        ActivityController<CompassActivity> controller = start(Sensor.TYPE_ACCELEROMETER);
        CompassActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.mViewPager)).setCurrentItem(1, false);
        View bubble = activity.findViewById(R.id.vBubble);
        // A 30° tilt leaves cos30 of gravity on z and g/2 on the raised axis, since sin 30° is
        // 0.5.
        float g = SensorManager.GRAVITY_EARTH, cos30 = (float) (g * Math.cos(Math.PI / 6));
        // max is the bubble's full travel of 100 dp in pixels; each 30° tilt is expected to move
        // the bubble half of it.
        float max = ScreenUtils.dp2px(activity, 100);
        // Flat; the right edge raised 30°; the top edge raised 30° (screen y grows downwards).
        float[][] tilts = {{0, 0, g}, {g / 2, 0, cos30}, {0, g / 2, cos30}};
        float[][] offsets = {{0, 0}, {max / 2, 0}, {0, -max / 2}};
        String[][] angles = {{"0", "0"}, {"30", "0"}, {"0", "30"}};
        // All three readings go to the same page without reset; the flat first reading centres the
        // bubble.
        for (int i = 0; i < 3; i++) {
            send(Sensor.TYPE_ACCELEROMETER, tilts[i]);
            assertEquals(offsets[i][0], bubble.getTranslationX(), 1);
            assertEquals(offsets[i][1], bubble.getTranslationY(), 1);
            assertEquals("X轴：" + angles[i][0] + "°", text(activity, R.id.tvAngleX));
            assertEquals("Y轴：" + angles[i][1] + "°", text(activity, R.id.tvAngleY));
        }
        controller.destroy();
    }
}
