package com.syteza.camera.exception;

import com.syteza.camera.capture.data.SessionFailture;

/**
 * Handles errors the camera cannot recover from, such as a camera that does not open. The
 * activity supplies the implementation (through the app controller); it tells the user and
 * closes the camera screen.
 */
public interface FatalErrorHandler {

    /** Why the camera failed, with the error code the modules check. */
    enum Reason {
        CANNOT_CONNECT_TO_CAMERA(SessionFailture.CANNOT_CONNECT_TO_CAMERA_ERROR),
        CAMERA_HAL_FAILED(SessionFailture.CAMERA_HAL_FAILED_ERROR),
        CAMERA_DISABLED_BY_SECURITY_POLICY(SessionFailture.SECURITY_POLICY_ERROR),
        CAMERA_IN_USE(SessionFailture.CAMERA_IN_USE_ERROR);

        private final int mErrorCode;

        Reason(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    /** The camera failed to open for an unknown reason. */
    void onCameraOpenFailure();

    /** The camera failed to open for the given reason. */
    void onCameraOpenFailure(Reason reason);

    /** Reading or using the camera device failed in a way the module cannot handle. */
    void onGenericCameraAccessFailure();
}
