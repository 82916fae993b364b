/*
 * Listens to the accelerometer and the magnetometer between start and stop and keeps the latest
 * reading of each. Once both have arrived, each new event rebuilds the rotation matrix. The
 * azimuth from getOrientation then goes to the listener as degrees in [0, 360).
 */
package com.dravetix.gpstesttools.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Heading from the accelerometer and the magnetic field sensor, as degrees from north, 0 to 360.
 */
public class CompassUtil implements SensorEventListener {

    public interface CompassListener {
        void onNewDegree(float degrees);
    }

    private final SensorManager sensorManager;
    /**
     * The latest readings are copied, because the system may reuse an event's values array.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Both flags stay true after stop, so the first event after a restart is combined with the
     * older reading of the other sensor.
     */
    private boolean hasGravity, hasGeomagnetic;
    private CompassListener listener;

    public CompassUtil(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false in free fall or under strong magnetic interference, and
        // no heading is sent then.
        if (!hasGravity || !hasGeomagnetic || listener == null
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth runs from -180° to 180°; adding 360 and taking % 360 maps -90° (west) to
        // 270° and leaves 90° at 90°.
        listener.onNewDegree((float) (Math.toDegrees(orientation[0]) + 360) % 360);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
