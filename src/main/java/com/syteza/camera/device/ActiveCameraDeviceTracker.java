package com.syteza.camera.device;

import com.syteza.camera.developer.debug.Log;

/**
 * Keeps track of the camera device the app is opening or has open, as the camera openers report
 * it.
 */
public class ActiveCameraDeviceTracker {
    private static final Log.Tag TAG = new Log.Tag("ActvCamDevTrckr");

    private static final ActiveCameraDeviceTracker INSTANCE = new ActiveCameraDeviceTracker();

    private final Object mLock = new Object();
    private CameraId mActiveCamera;

    private ActiveCameraDeviceTracker() {
    }

    public static ActiveCameraDeviceTracker instance() {
        return INSTANCE;
    }

    /** The camera being opened or open, or null. */
    public CameraId getActiveCamera() {
        synchronized (mLock) {
            return mActiveCamera;
        }
    }

    public void onCameraOpening(CameraId camera) {
        synchronized (mLock) {
            Log.v(TAG, "Tracking active camera: " + camera);
            mActiveCamera = camera;
        }
    }

    public void onCameraClosed(CameraId camera) {
        synchronized (mLock) {
            if (mActiveCamera != null && mActiveCamera.equals(camera)) {
                mActiveCamera = null;
            }
        }
    }
}
