/*
 * Forwards calls to one opened camera2 CameraDevice. Session creation is adapted: the proxy's
 * arguments are packed into a SessionConfiguration whose callbacks are posted to the given
 * handler. Those callbacks are then translated into the app's CameraCaptureSessionProxy callbacks,
 * with one proxy object per session.
 */
package com.syteza.camera.one.camera2proxy;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;

import java.util.List;

/**
 * {@link CameraDeviceProxy} over an opened android.hardware.camera2 device.
 */
public class AndroidCameraDeviceProxy implements CameraDeviceProxy {
    private final CameraDevice mCameraDevice;

    public AndroidCameraDeviceProxy(CameraDevice cameraDevice) {
        mCameraDevice = cameraDevice;
    }

    @Override
    public String getId() {
        return mCameraDevice.getId();
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException {
        return mCameraDevice.createCaptureRequest(templateType);
    }

    @Override
    public void createCaptureSessionWithSessionKey(InputConfiguration inputConfiguration,
            List<OutputConfiguration> outputs, int sessionKey, CaptureRequest sessionParameters,
            final CameraCaptureSessionProxy.StateCallback callback, final Handler handler)
            throws CameraAccessException {
        // handler::post serves as the executor, so all session state callbacks run on the
        // handler's thread. The sessionKey is passed in as the session type.
        SessionConfiguration configuration = new SessionConfiguration(sessionKey, outputs,
                handler::post, new CameraCaptureSession.StateCallback() {
                    private CameraCaptureSessionProxy mProxy;

                    private synchronized CameraCaptureSessionProxy proxy(CameraCaptureSession session) {
                        // The proxy is created on the first callback and then reused, so
                        // onConfigured, onConfigureFailed and onClosed all hand over the same
                        // proxy for one session. The synchronized method stops two racing
                        // callbacks from making two proxies.
                        if (mProxy == null) {
                            mProxy = new CameraCaptureSessionProxy(session, AndroidCameraDeviceProxy.this);
                        }
                        return mProxy;
                    }

                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        callback.onConfigured(proxy(session));
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        callback.onConfigureFailed(proxy(session));
                    }

                    @Override
                    public void onClosed(CameraCaptureSession session) {
                        callback.onClosed(proxy(session));
                    }
                });
        // An input configuration is optional and is set only when one is given, as for a
        // reprocessable session.
        if (inputConfiguration != null) {
            configuration.setInputConfiguration(inputConfiguration);
        }
        // Session parameters are likewise optional; when given, they apply from session setup
        // onward.
        if (sessionParameters != null) {
            configuration.setSessionParameters(sessionParameters);
        }
        mCameraDevice.createCaptureSession(configuration);
    }

    @Override
    public void setCameraAudioRestriction(int mode) throws CameraAccessException {
        mCameraDevice.setCameraAudioRestriction(mode);
    }

    @Override
    public void close() {
        mCameraDevice.close();
    }
}
