/*
 * Integer codes for capture, save and camera-connection failures. The values are not contiguous.
 */
package com.syteza.camera.capture.data;

public class SessionFailture {
    /**
     * Negative, so it cannot collide with any of the reason codes below, which are all 0 or above.
     */
    public final static int CAPTURE_FAILURE_INVALID = -1;
    public final static int CAPTURE_FAILURE_REASON_ERROR = 0;
    public final static int CAPTURE_FAILURE_REASON_FLUSHED = 1;

    public static final int CAPTURE_SAVE_ERROR = 2;
    public static final int CAPTURE_SEQUENCE_ABORTED = 3;
    public static final int VIDEO_SAVE_ERROR = 4;
    public static final int CAPTURE_BUFFER_LOST = 5;
    public static final int SECURITY_POLICY_ERROR = 6;
    public static final int CAPTURE_DATA_LOST = 7;
    public static final int CAPTURE_ERROR = 9;
    public static final int CAPTURE_TIME_OUT = 11;
    public static final int CANNOT_CONNECT_TO_CAMERA_ERROR = 13;
    public static final int CAMERA_HAL_FAILED_ERROR = 15;
    public static final int CAMERA_IN_USE_ERROR = 17;
}
