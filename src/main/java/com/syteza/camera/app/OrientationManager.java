package com.syteza.camera.app;

import android.app.Activity;

/**
 * Tracks the physical orientation of the device and lets a module lock the activity's screen
 * orientation (e.g. while recording).
 */
public interface OrientationManager {

    /** Device orientation rounded to quarter turns, clockwise from natural. */
    enum DeviceOrientation {
        CLOCKWISE_0(0),
        CLOCKWISE_90(90),
        CLOCKWISE_180(180),
        CLOCKWISE_270(270);

        private final int mDegrees;

        DeviceOrientation(int degrees) {
            mDegrees = degrees;
        }

        public int getDegrees() {
            return mDegrees;
        }

        /** The nearest quarter turn of any angle in degrees. */
        public static DeviceOrientation from(int degrees) {
            switch (((degrees + 45) / 90 * 90 % 360 + 360) % 360) {
                case 90:
                    return CLOCKWISE_90;
                case 180:
                    return CLOCKWISE_180;
                case 270:
                    return CLOCKWISE_270;
                default:
                    return CLOCKWISE_0;
            }
        }
    }

    /**
     * The orientation handed to the face/portrait algorithms: the nearest quarter turn of the
     * raw sensor angle, without the hysteresis DeviceOrientation uses.
     */
    enum ARCDeviceOrientation {
        CLOCKWISE_0(0),
        CLOCKWISE_90(90),
        CLOCKWISE_180(180),
        CLOCKWISE_270(270);

        private final int mDegrees;

        ARCDeviceOrientation(int degrees) {
            mDegrees = degrees;
        }

        public int getDegrees() {
            return mDegrees;
        }

        public static ARCDeviceOrientation from(int degrees) {
            return values()[DeviceOrientation.from(degrees).ordinal()];
        }
    }

    interface OnOrientationChangeListener {
        void onOrientationChanged(OrientationManager orientationManager,
                                  DeviceOrientation orientation);
    }

    interface OnARCOrientationChangeListener {
        void onARCOrientationChanged(OrientationManager orientationManager,
                                     ARCDeviceOrientation orientation);
    }

    void addOnOrientationChangeListener(OnOrientationChangeListener listener);

    void removeOnOrientationChangeListener(OnOrientationChangeListener listener);

    /** Sets the single listener for the algorithm orientation. */
    void setARCOriListener(OnARCOrientationChangeListener listener);

    void removeARCOriListener();

    DeviceOrientation getDeviceOrientation();

    ARCDeviceOrientation getARCOrientation();

    /** The orientation of the display (the screen rotation). */
    DeviceOrientation getDisplayOrientation();

    boolean isOrientationLocked();

    /** Locks the activity's screen orientation where it is. */
    void lockOrientation(Activity activity);

    /** Gives the screen orientation back to what the activity asked for before the lock. */
    void unlockOrientation(Activity activity);
}
