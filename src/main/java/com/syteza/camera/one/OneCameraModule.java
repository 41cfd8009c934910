/*
 * Hands out the entry points of the camera2 layer. The camera manager is a process-wide singleton,
 * created under the class lock on first request from the system CameraManager. Each opener request
 * builds a fresh opener over that system service and the given active-device tracker.
 */
package com.syteza.camera.one;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.device.ActiveCameraDeviceTracker;
import com.syteza.camera.one.v2.Camera2OneCameraOpenerImpl;
import com.syteza.camera.util.AndroidContext;

/**
 * Provides the camera manager and openers of the camera2 device layer.
 */
public class OneCameraModule {
    private static OneCameraManager sOneCameraManager;

    /**
     * The first call also tells the device configuration which camera ids the system reports.
     */
    public static synchronized OneCameraManager provideOneCameraManager() throws OneCameraException {
        // If reading the id list fails, nothing is cached and the next call tries again.
        if (sOneCameraManager == null) {
            CameraManager cameraManager = provideCameraManager();
            try {
                CameraDeviceInfo.getInstance().checkIds(cameraManager.getCameraIdList());
            } catch (CameraAccessException e) {
                throw new OneCameraException(e);
            }
            sOneCameraManager = new OneCameraManager(cameraManager);
        }
        return sOneCameraManager;
    }

    public static OneCameraOpener provideOneCameraOpener(ActiveCameraDeviceTracker activeCameraDeviceTracker)
            throws OneCameraException {
        // Neither synchronized nor cached: each call returns a new opener.
        return new Camera2OneCameraOpenerImpl(provideCameraManager(), activeCameraDeviceTracker);
    }

    private static CameraManager provideCameraManager() throws OneCameraException {
        Context context = AndroidContext.instance().get();
        // Fails with OneCameraException when no context is available or when the system has no
        // camera service.
        CameraManager cameraManager = context != null ? context.getSystemService(CameraManager.class) : null;
        if (cameraManager == null) {
            throw new OneCameraException("No camera manager available");
        }
        return cameraManager;
    }
}
