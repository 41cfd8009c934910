/*
 * Estimates the device's compass heading from accelerometer and magnetic-field readings. Sensors
 * are looked up once when it is built; activate registers for both, and deactivate unregisters
 * them and forgets the readings. Each event stores its vector, and once both kinds are present the
 * azimuth is recomputed. mHeading is volatile, so another thread can poll getCurrentHeading.
 */
package com.syteza.camera.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.syteza.camera.util.AndroidContext;

/**
 * The compass heading of the device, in whole degrees from magnetic north (0..359), from the
 * accelerometer and the magnetic field sensor. It listens only between activate() and
 * deactivate(); getCurrentHeading() is -1 while no heading is known.
 */
public class HeadingSensor implements SensorEventListener {
    private static final int INVALID_HEADING = -1;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mMagnetometer;

    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private boolean mHasGravity;
    private boolean mHasGeomagnetic;
    private volatile int mHeading = INVALID_HEADING;

    public HeadingSensor() {
        mSensorManager = (SensorManager) AndroidContext.instance().get()
                .getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or either sensor, activate does nothing and the heading stays
        // -1.
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } else {
            mAccelerometer = null;
            mMagnetometer = null;
        }
    }

    public int getCurrentHeading() {
        return mHeading;
    }

    public void activate() {
        if (mSensorManager == null || mAccelerometer == null || mMagnetometer == null) {
            return;
        }
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void deactivate() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Clears the flags so a later activate does not combine a stale reading with a fresh one.
        mHasGravity = false;
        mHasGeomagnetic = false;
        mHeading = INVALID_HEADING;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            mHasGeomagnetic = true;
        } else {
            return;
        }
        // A heading needs one reading of each sensor since the last activate.
        if (!mHasGravity || !mHasGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings cannot give an orientation, such as in
        // free fall; the previous heading is then kept.
        if (!SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians from -π to π.
        int degrees = (int) Math.round(Math.toDegrees(orientation[0]));
        // Maps negative degrees into 0..359: -90 gives 270, and -180 gives 180.
        mHeading = (degrees + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
