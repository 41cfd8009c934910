/*
 * Tags a camera request as preview, pre-capture, JPEG or YUV capture, together with its time,
 * camera id and shot id, and formats these for logging.
 */
package com.syteza.camera.capture.data;

public class RequestTag {
    public enum Type {
        PREVIEW, PRE_CAPTURE, JPEG_CAPTURE, YUV_CAPTURE
    }

    public Type captureType;//是preview还是拍照
    public long captureTime;
    public int cameraId;
    public int shotId;

    @Override
    public String toString() {
        return "RequestTag{" +
                ", captureType=" + captureType +
                ", captureTime=" + captureTime +
                ", cameraId=" + cameraId +
                ", shotId=" + shotId +
                '}';
    }
}
