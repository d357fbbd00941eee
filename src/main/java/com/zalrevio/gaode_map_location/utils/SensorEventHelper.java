/*
 * Tracks the device's compass heading. register() subscribes this listener to the default
 * accelerometer and magnetic sensors. Each callback stores the latest reading of its kind, and
 * once both kinds have arrived it recomputes the heading that getTrueHeading() returns. Before
 * that, or after unregister(), the last heading (0 at first) is kept.
 */
package com.zalrevio.gaode_map_location.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the device heading (degrees clockwise from north, 0-360) from the accelerometer and the
 * magnetic field sensor while registered.
 */
public class SensorEventHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * These flags stop a rotation matrix from being built out of the still-zero array of a sensor
     * that has not reported yet.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private float trueHeading;

    public SensorEventHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void register() {
        if (sensorManager == null) {
            return;
        }
        // A device without one of the sensors is skipped silently, so the heading never leaves its
        // last value.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            // This removes the listener from every sensor it was registered on, in one call.
            sensorManager.unregisterListener(this);
        }
    }

    public float getTrueHeading() {
        return trueHeading;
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
        // getRotationMatrix returns false when it cannot compute a matrix (for example in free
        // fall), and the previous heading is then kept.
        if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // The azimuth runs from -π to π radians and is moved into 0-360. For example, -π/2
            // gives -90 + 360 = 270, then 270 % 360 = 270. For 0.5236 rad it gives 30 + 360 = 390,
            // then 390 % 360 = 30.
            trueHeading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
