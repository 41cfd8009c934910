package com.syteza.camera.one;

import android.os.Handler;

import com.syteza.camera.device.CameraId;
import com.syteza.camera.exception.FatalErrorHandler;

/**
 * Opens a camera device and hands it to the module as a {@link OneCamera}.
 */
public interface OneCameraOpener {

    /** Which kind of OneCamera the opened device is wrapped in. */
    enum Type {
        CAPTURE, VIDEO
    }

    /**
     * Opens the camera; callbacks arrive on the handler. The callback's raw-device form is asked
     * first and may take the device over by returning true; otherwise the opener wraps it in the
     * OneCamera of the given type. trackActive marks this as the app's active camera.
     */
    void open(CameraId cameraId, Handler handler, OneCamera.OpenCallback openCallback,
            FatalErrorHandler fatalErrorHandler, Type type, boolean trackActive);

    /** Why the last open failed, or null when it did not fail or the reason is unknown. */
    FatalErrorHandler.Reason getLatestErrorReason();
}
