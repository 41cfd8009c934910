/*
 * Wraps a native HDR engine that keeps its own state between calls. init sets it up for a snapshot
 * count, and detectPreviewParameter analyses a preview frame to learn how many shots to take and
 * their exposure values. prepareSnapShot, then setProcessSnapShot for each frame, then process run
 * the capture, and dInit releases the engine. Java-side state is limited to the detected count,
 * the exposure values and the count requested for the current capture.
 */
package com.syteza.camera.lcaf.hdr;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

final class NormalHDR {
    private static final Log.Tag TAG = new Log.Tag("NormalHDR");
    private volatile int totalSnapShotCount;
    private volatile boolean isProcessSnapShot;
    private int currentNeedSnapShotCount;
    private final int[] tempValue = new int[4];
    private final int[] evArr = new int[3];

    static {
        // A failed load is only logged, so the class still loads and any later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("normal_hdr_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load normal_hdr_jni failed", e);
        }
    }

    boolean isEvValueReady() {
        // Turns true once detectPreviewParameter has reported a positive shot count; volatile
        // makes that write visible to threads reading it here.
        return totalSnapShotCount > 0;
    }

    boolean isInit() {
        return do_isInit();
    }

    void init(int snapShotCount) {
        // A second init is ignored with a warning, so the engine keeps the count from the first
        // call until dInit.
        if (do_isInit()) {
            Log.w(TAG, "hdr already init");
            return;
        }
        do_init(snapShotCount);
        isProcessSnapShot = false;
    }

    void setHDRParam(Common.HDRParam param) {
        if (param == null) {
            return;
        }
        do_setParam(param.getToneLength(), param.getBrightness(), param.getSaturation(), param.getContrast());
    }

    public int[] getEvArray(int currentExposureIndex, int expositionNum) {
        if (isInit()) {
            // Sized by the count from the last prepareSnapShot; before any such call that count is
            // 0, so the native side gets an empty array to fill.
            int[] temp = new int[currentNeedSnapShotCount];
            do_getEvArray(temp, currentExposureIndex, expositionNum);
            return temp;
        }
        return null;
    }

    void prepareSnapShot(int snapShotCount) {
        isProcessSnapShot = true;
        currentNeedSnapShotCount = snapShotCount;
        do_prepSnapShot(snapShotCount);
    }

    void setProcessSnapShot(FrameMetadata in,
                            Common.FrameType frameType,
                            Common.FrameColor frameColor,
                            int exposureIndex, int frameCount) {
        // Stride is passed as the width, the second buffer as null, and both enums as ordinals, so
        // reordering those enum constants changes the numbers the native code receives.
        do_setSnapShotData(in.getYUVDataBuffer(),
                null,
                in.getWidth(), in.getHeight(),
                in.getWidth(),
                frameType.ordinal(),
                frameColor.ordinal(),
                exposureIndex,
                frameCount);
    }

    void process(int[] exitedFrameIndexArray, int[] exitedFinalExposureIndexArray, int dstWidth, int dstHeight, int fmt) {
        do_process(exitedFrameIndexArray, exitedFinalExposureIndexArray, dstWidth, dstHeight, fmt);
    }

    void detectPreviewParameter(FrameMetadata in, Common.FrameType frameType, Common.FrameColor frameColor) {
        // The native call fills tempValue with four ints: index 0 is the shot count, and indexes 1
        // to 3 are three exposure values copied into evArr.
        do_detectSnapShotParam(in.getyData(), in.getWidth(), in.getHeight(), in.getStride(), frameType.ordinal(), frameColor.ordinal(), tempValue);
        totalSnapShotCount = tempValue[0];
        evArr[0] = tempValue[1];
        evArr[1] = tempValue[2];
        evArr[2] = tempValue[3];
    }

    void dInit() {
        do_dinit();
    }


    private native boolean do_isInit();

    private native int do_init(int snapShotCount);

    private native int do_setParam(int toneLength, int brightness, int saturation, int contrast);

    private native int do_prepSnapShot(int snapShotCount);

    private native int do_setSnapShotData(ByteBuffer frameData, ByteBuffer yuvuv, int width, int height, int stride, int frameType, int frameColor, int exposureIndex, int frameCount);

    private native int do_process(int[] exitedFrameIndexArray, int[] exitedFinalExposureIndexArray, int dstWidth, int dstHeight, int fmt);

    private native int do_detectSnapShotParam(ByteBuffer frameData, int width, int height, int stride, int frameType, int frameColor, int[] param);

    private native int do_dinit();

    private native int do_getEvArray(int[] exitedFrameIndexArray, int currentExposureIndex, int expositionNum);

}
