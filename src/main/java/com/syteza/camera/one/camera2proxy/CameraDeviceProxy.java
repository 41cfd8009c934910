package com.syteza.camera.one.camera2proxy;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;

import java.util.List;

/**
 * The parts of an opened camera device the camera layer uses.
 */
public interface CameraDeviceProxy extends AutoCloseable {
    String getId();

    CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException;

    /**
     * Creates a capture session on the given outputs. sessionKey is the session's operating mode
     * and sessionParameters its session parameters; inputConfiguration may be null.
     */
    void createCaptureSessionWithSessionKey(InputConfiguration inputConfiguration,
            List<OutputConfiguration> outputs, int sessionKey, CaptureRequest sessionParameters,
            CameraCaptureSessionProxy.StateCallback callback, Handler handler)
            throws CameraAccessException;

    /** One of CameraDevice.AUDIO_RESTRICTION_*: which sounds and vibrations are muted while the camera is open. */
    void setCameraAudioRestriction(int mode) throws CameraAccessException;

    @Override
    void close();
}
