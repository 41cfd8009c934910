/*
 * Wraps a native distortion-correction library that keeps separate state for each frame type,
 * keyed by the FrameType ordinal. Callers init a frame type, may push face and zoom parameters
 * with setParam, then call process for each frame. process first hands the frame's YUV buffers and
 * geometry to native code and then runs the correction, and dinit releases that type. Every public
 * entry point except dinit first asks native code whether the type is initialized, and skips the
 * work or returns -1 when it is not.
 */
package com.syteza.camera.lcaf.distortioncorrection;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

public class DistortionCorrection {
    private static final Log.Tag TAG = new Log.Tag("distortionCorrection");

    static {
        try {
            System.loadLibrary("distortion_correction_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load libdistortion_correction_jni fail", e);
        }
    }


    /**
     * A second init for an already initialized frame type is logged and ignored, so the
     * maxTexCount from the first call stays in effect.
     */
    public void init(int maxTexCount, Common.FrameType frameType) {
        if (!isInit(frameType.ordinal())) {
            do_init(maxTexCount, frameType.ordinal());
        } else {
            Log.d(TAG, "DC already init:" + frameType.ordinal());
        }

    }

    boolean isInit(int frameType) {
        return do_isInit(frameType);
    }

    public int setParam(final float scale, final int isAutoDistortion, final int[] faceX, final int[] faceY,
                         final int[] faceWidth, final byte[] distortion_option, final float zoom,
                         final int isSnapShot, Common.FrameType frameType) {

        if (isInit(frameType.ordinal())) {
            return do_setParam(scale, isAutoDistortion, faceX, faceY, faceWidth, distortion_option, zoom,
                    isSnapShot, frameType.ordinal());
        }
        return -1;

    }

    /**
     * Only tmpUsedType is checked for initialization, while frameType and frameColor are what
     * native code receives. Returns -1 when the check fails, else the native status.
     */
    private int setProcessSnapShot(FrameMetadata frameMetadata, Common.FrameType frameType, Common.FrameColor frameColor,
                                   Common.FrameType tmpUsedType) {
        int status = -1;
        if (isInit(tmpUsedType.ordinal())) {
            status = do_setShotData(frameMetadata.getYUVDataBuffer(),
                    frameMetadata.getyData(), frameMetadata.getuData(),
                    frameMetadata.getWidth(), frameMetadata.getHeight(),
                    frameMetadata.getStride(), frameType.ordinal(),
                    frameColor.ordinal());
        } else {
            Log.d(TAG, "DC not init:" + tmpUsedType.ordinal());
        }

        return status;
    }

    public void process(FrameMetadata frameMetadata) {
        Log.d(TAG, "DC process");
        if (isInit(frameMetadata.getFrameType().ordinal())) {
            // Frame data must reach native code before do_process runs on it, and the status of
            // both calls is discarded.
            setProcessSnapShot(frameMetadata, frameMetadata.getFrameType(),
                    frameMetadata.getColor(), frameMetadata.getFrameType());
            do_process(frameMetadata.getFrameType().ordinal());
        } else {
            Log.d(TAG, "DC not init:" + frameMetadata.getFrameType().ordinal());
        }

    }

    /**
     * Unlike the other public methods, this does no init check and forwards the ordinal directly.
     */
    public void dinit(Common.FrameType frameType) {
        do_dinit(frameType.ordinal());
    }

    private native int do_init(int maxTexCout, int frameType);

    private native boolean do_isInit(int frameType);

    private native int do_process(int frameType);

    private native int do_dinit(int frameType);

    private native int do_setShotData(ByteBuffer yuvBuffer, ByteBuffer yData, ByteBuffer uData,
            int width, int height, int stride, int frameType, int frameColor);

    private native int do_setParam(final float scale, final int isAutoDistortion, final int[] faceX, final int[] faceY,
                                   final int[] faceWidth, final byte[] distortion_option, final float zoom,
                                   final int isSnapShot, int frameType);

}
