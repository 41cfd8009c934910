package com.syteza.camera.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera helpers: file names for captures, JPEG rotation, face regions for the algorithms and
 * the new-video broadcast.
 */
public class CameraUtil {
    private static final String JPEG_NAME_FORMAT = "'IMG'_yyyyMMdd_HHmmss";

    private static final CameraUtil INSTANCE = new CameraUtil();

    /** Last name handed out and how often it was used, so two shots in one second differ. */
    private long mLastDate;
    private int mSameSecondCount;

    private CameraUtil() {
    }

    public static CameraUtil instance() {
        return INSTANCE;
    }

    private static String formatName(long dateTaken) {
        SimpleDateFormat format = new SimpleDateFormat(JPEG_NAME_FORMAT, Locale.US);
        return format.format(new Date(dateTaken));
    }

    /**
     * The title of a photo taken at dateTaken, e.g. "IMG_20240101_120000". A second title within
     * the same second gets "_1", the next "_2", and so on.
     */
    public synchronized String createJpegName(long dateTaken) {
        String name = formatName(dateTaken);
        long second = dateTaken / 1000;
        if (second == mLastDate) {
            mSameSecondCount++;
            return name + "_" + mSameSecondCount;
        }
        mLastDate = second;
        mSameSecondCount = 0;
        return name;
    }

    /** The title of shot index of a burst started at dateTaken, e.g. "IMG_20240101_120000_3". */
    public static String createFileName(long dateTaken, int index) {
        return formatName(dateTaken) + "_" + index;
    }

    public static int getSensorOrientation(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return 0;
        }
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    /**
     * Rotation of the sensor image that makes it upright for a device held at deviceOrientation
     * degrees (0, 90, 180, 270; anything else counts as 0). The front sensor turns the other way.
     */
    public static int getJpegRotation(int deviceOrientation, int sensorOrientation,
                                      boolean isFrontCamera) {
        int orientation = ((deviceOrientation % 360) + 360) % 360;
        orientation = (orientation + 45) / 90 * 90 % 360;
        if (isFrontCamera) {
            return (sensorOrientation - orientation + 360) % 360;
        }
        return (sensorOrientation + orientation) % 360;
    }

    /**
     * Sends the platform's new-video broadcast for a saved video.
     */
    public static void broadcastNewVideo(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_VIDEO, uri));
    }

    /**
     * Face rectangles for the algorithms, four ints per face (left, top, right, bottom).
     * The faces come in sensor active-array coordinates (activeWidth x activeHeight) and are
     * mapped onto an image of width x height that shows the centre of the array at the image's
     * aspect ratio. mirror flips them left to right. With rotate, they are then turned by
     * rotation degrees into the upright image (whose sides swap at 90 and 270). Returns null when
     * there are no faces or no sizes.
     */
    public static int[] calFaceRegionForALGO(Face[] faces, int width, int height, boolean mirror,
                                             int rotation, int activeWidth, int activeHeight,
                                             boolean rotate) {
        if (faces == null || faces.length == 0 || width <= 0 || height <= 0
                || activeWidth <= 0 || activeHeight <= 0) {
            return null;
        }
        float scale = Math.max((float) width / activeWidth, (float) height / activeHeight);
        float offsetX = (activeWidth * scale - width) / 2f;
        float offsetY = (activeHeight * scale - height) / 2f;
        int degrees = ((rotation % 360) + 360) % 360;
        int[] region = new int[faces.length * 4];
        for (int i = 0; i < faces.length; i++) {
            Rect bounds = faces[i].getBounds();
            int left = MathHelper.clamp(Math.round(bounds.left * scale - offsetX), 0, width);
            int top = MathHelper.clamp(Math.round(bounds.top * scale - offsetY), 0, height);
            int right = MathHelper.clamp(Math.round(bounds.right * scale - offsetX), 0, width);
            int bottom = MathHelper.clamp(Math.round(bounds.bottom * scale - offsetY), 0, height);
            if (mirror) {
                int mirroredLeft = width - right;
                right = width - left;
                left = mirroredLeft;
            }
            if (rotate) {
                int l = left, t = top, r = right, b = bottom;
                switch (degrees) {
                    case 90:
                        left = height - b;
                        top = l;
                        right = height - t;
                        bottom = r;
                        break;
                    case 180:
                        left = width - r;
                        top = height - b;
                        right = width - l;
                        bottom = height - t;
                        break;
                    case 270:
                        left = t;
                        top = width - r;
                        right = b;
                        bottom = width - l;
                        break;
                    default:
                        break;
                }
            }
            region[4 * i] = left;
            region[4 * i + 1] = top;
            region[4 * i + 2] = right;
            region[4 * i + 3] = bottom;
        }
        return region;
    }
}
