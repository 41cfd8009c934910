/*
 * Opens a camera by id through CameraManager and reports the outcome to an OneCamera.OpenCallback
 * on the given handler. On success it reads the device's characteristics, wraps the device in an
 * AndroidCameraDeviceProxy, and either lets the callback take the raw proxy or builds a
 * VideoOneCameraImpl or CaptureOneCameraImpl according to the type. Failures thrown by openCamera
 * or reported by the device callbacks are mapped to a FatalErrorHandler.Reason stored in
 * mLatestErrorReason, which getLatestErrorReason exposes after onFailure. With trackActive set,
 * the ActiveCameraDeviceTracker hears when an open starts and when the device closes.
 */
package com.syteza.camera.one.v2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.ActiveCameraDeviceTracker;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.one.camera2proxy.AndroidCameraDeviceProxy;

/**
 * Opens camera2 devices through the CameraManager and wraps them in the OneCamera of the
 * requested type.
 */
public class Camera2OneCameraOpenerImpl implements OneCameraOpener {
    private static final Log.Tag TAG = new Log.Tag("Camera2OneCamOpener");

    private final CameraManager mCameraManager;
    private final ActiveCameraDeviceTracker mActiveCameraDeviceTracker;
    /**
     * Written on the handler thread by device callbacks and read from other threads, hence
     * volatile; it describes only the latest open, and stays null if that open has not failed.
     */
    private volatile FatalErrorHandler.Reason mLatestErrorReason;

    public Camera2OneCameraOpenerImpl(CameraManager cameraManager,
            ActiveCameraDeviceTracker activeCameraDeviceTracker) {
        mCameraManager = cameraManager;
        mActiveCameraDeviceTracker = activeCameraDeviceTracker;
    }

    @Override
    public void open(final CameraId cameraId, final Handler handler,
            final OneCamera.OpenCallback openCallback, final FatalErrorHandler fatalErrorHandler,
            final Type type, final boolean trackActive) {
        // Cleared first so that a reason left from an earlier open is not reported for this one.
        mLatestErrorReason = null;
        try {
            Log.i(TAG, "Opening camera " + cameraId.getValue() + " as " + type);
            // The matching onCameraClosed call comes from onClosed in the device callback below.
            if (trackActive) {
                mActiveCameraDeviceTracker.onCameraOpening(cameraId);
            }
            mCameraManager.openCamera(cameraId.getValue(), new CameraDevice.StateCallback() {
                /** Only the first of onOpened, onDisconnected and onError ends the open. */
                private boolean mOpenFinished;

                @Override
                public void onOpened(CameraDevice device) {
                    // A late onOpened after onDisconnected or onError already ended the open is
                    // ignored.
                    if (mOpenFinished) {
                        return;
                    }
                    mOpenFinished = true;
                    try {
                        CameraCharacteristics characteristics =
                                mCameraManager.getCameraCharacteristics(device.getId());
                        AndroidCameraDeviceProxy proxy = new AndroidCameraDeviceProxy(device);
                        // When the callback returns true it keeps the raw proxy, no OneCamera is
                        // built and onCameraOpened(camera) is never called.
                        if (openCallback.onCameraOpened(proxy, handler, characteristics)) {
                            // The caller drives the raw device itself.
                            return;
                        }
                        // Type.VIDEO selects the video implementation; every other type gets the
                        // capture one.
                        OneCamera camera = type == Type.VIDEO
                                ? new VideoOneCameraImpl(proxy, handler, characteristics)
                                : new CaptureOneCameraImpl(proxy, handler, characteristics);
                        openCallback.onCameraOpened(camera);
                    } catch (CameraAccessException | RuntimeException e) {
                        // mOpenFinished is already true here, so a later onDisconnected or onError
                        // for this device takes the after-open branches.
                        Log.e(TAG, "Could not set up camera " + device.getId(), e);
                        mLatestErrorReason = FatalErrorHandler.Reason.CANNOT_CONNECT_TO_CAMERA;
                        // The device is closed so a failed setup does not leave it open.
                        device.close();
                        openCallback.onFailure();
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    Log.w(TAG, "Camera " + device.getId() + " disconnected");
                    // The device is closed whether or not the open had finished.
                    device.close();
                    // A disconnect before the open finished counts as a failed open with
                    // CAMERA_IN_USE; after it, the user of the camera gets onDisconnected instead.
                    if (!mOpenFinished) {
                        mOpenFinished = true;
                        mLatestErrorReason = FatalErrorHandler.Reason.CAMERA_IN_USE;
                        openCallback.onFailure();
                    } else {
                        openCallback.onDisconnected();
                    }
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    Log.e(TAG, "Camera " + device.getId() + " error " + error);
                    device.close();
                    // Both codes mean another client holds the camera, so both map to
                    // CAMERA_IN_USE when the open fails and to onDisconnected after it.
                    boolean inUse = error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE
                            || error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE;
                    if (!mOpenFinished) {
                        mOpenFinished = true;
                        mLatestErrorReason = inUse ? FatalErrorHandler.Reason.CAMERA_IN_USE
                                : FatalErrorHandler.Reason.CANNOT_CONNECT_TO_CAMERA;
                        openCallback.onFailure();
                    } else if (inUse) {
                        // Another client took the camera away.
                        openCallback.onDisconnected();
                    } else {
                        // After a successful open, the remaining codes (device, service or
                        // disabled-camera errors) go to the fatal error handler rather than to the
                        // open callback.
                        fatalErrorHandler.onGenericCameraAccessFailure();
                    }
                }

                @Override
                public void onClosed(CameraDevice device) {
                    // onClosed also follows the device.close() calls made above, so the tracker
                    // and the callback hear of every close.
                    if (trackActive) {
                        mActiveCameraDeviceTracker.onCameraClosed(cameraId);
                    }
                    openCallback.onCameraClosed();
                }
            }, handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Could not open camera " + cameraId.getValue(), e);
            // Errors thrown by openCamera itself use the same in-use mapping as onError; for
            // example, MAX_CAMERAS_IN_USE gives CAMERA_IN_USE and CAMERA_DISABLED gives
            // CANNOT_CONNECT_TO_CAMERA.
            mLatestErrorReason = e.getReason() == CameraAccessException.CAMERA_IN_USE
                    || e.getReason() == CameraAccessException.MAX_CAMERAS_IN_USE
                    ? FatalErrorHandler.Reason.CAMERA_IN_USE
                    : FatalErrorHandler.Reason.CANNOT_CONNECT_TO_CAMERA;
            openCallback.onFailure();
        } catch (SecurityException | IllegalArgumentException e) {
            // openCamera throws SecurityException without the camera permission and
            // IllegalArgumentException for an unknown id; both count as unable to connect.
            Log.e(TAG, "Could not open camera " + cameraId.getValue(), e);
            mLatestErrorReason = FatalErrorHandler.Reason.CANNOT_CONNECT_TO_CAMERA;
            openCallback.onFailure();
        }
    }

    @Override
    public FatalErrorHandler.Reason getLatestErrorReason() {
        return mLatestErrorReason;
    }
}
