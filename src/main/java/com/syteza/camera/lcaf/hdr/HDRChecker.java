/*
 * Wraps one native HDR checker instance, referenced by the handle held in nativeObj. init creates
 * and initializes that instance, and setParam, process, isInit and dinit then forward the handle
 * together with their arguments. process passes the Y and UV buffers, the frame geometry, the
 * color as its enum ordinal, and the caller's histogram, count and parameter arrays straight to
 * native code.
 */
package com.syteza.camera.lcaf.hdr;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;

import java.nio.ByteBuffer;

public class HDRChecker {
    private static final Log.Tag TAG = new Log.Tag("HDRChecker");

    static {
        try {
            System.loadLibrary("hdr_checker_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load hdr_checker_jni fail", e);
        }
    }

    /**
     * Stays 0 until init runs, so init must come before every other call. Calling init again
     * replaces the handle with a new one.
     */
    private long nativeObj;

    public void init() {
        nativeObj = createNatvieObj();
        do_init(nativeObj);
    }

    public void setParam(final int maxNum) {
        do_setParam(nativeObj, maxNum);
    }

    public void process(ByteBuffer yBuff, ByteBuffer uvBuff,
                        final int width, final int height, final int stride,
                        Common.FrameColor frameColor,
                        int[] yHist, int rowIndex, int colsIndex,
                        float threshold, int[] rowCount, int maxNum,
                        float[] param, int enable_idx) {

        do_process(nativeObj, yBuff, uvBuff, width, height, stride, frameColor.ordinal(), yHist, rowIndex, colsIndex,
                threshold, rowCount, maxNum, param, enable_idx);
    }

    public boolean isInit() {
        return is_init(nativeObj);
    }

    public void dinit() {
        do_dinit(nativeObj);
    }

    private native long createNatvieObj();

    private native int do_init(long objAddr);

    private native boolean is_init(long objAddr);

    private native int do_process(long objAddr, ByteBuffer yBuff, ByteBuffer uvBuff,
                            final int width, final int height, final int stride, int frameColor,
                            int[] yHist, int rowIndex, int colsIndex,
                            float threshold, int[] rowCount, int maxNum,
                            float[] param, int enable_idx);

    private native int do_setParam(long objAddr, final int maxNum);

    private native int do_dinit(long objAddr);
}
