/*
 * Thin Java wrapper over the native low-light HDR library loaded in the static block; each method
 * forwards to a native call, and several of them first check that the native side reports it is
 * initialised. A capture runs init, then setParam, then setProcessSnapShot for each frame with its
 * index, then process, which writes the chosen output index into its array; dinit releases the
 * native state.
 */
package com.syteza.camera.lcaf.hdr;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

public class LowlightHDR {

    private static final Log.Tag TAG = new Log.Tag("lowlightHDR");

    static {
        // A failed load is only logged, so the class still loads and later native calls throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("low_light_hdr_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG,"load loadlighthdr_jni fail",e);
        }
    }

    /**
     * Frame count cached from the native side by getCurrentNeedSnapShotCount and used to size
     * getEvArray's result; dinit resets it to 0.
     */
    private int currentNeedSnapShotCount;

    private boolean isProcessSnapShot;

    void init(int mode){
        do_init(mode);
    }

    boolean isInit(){
        return do_isInit();
    }

    int getCurrentNeedSnapShotCount() {
        if(isInit()) {
            currentNeedSnapShotCount = do_getNeedSnapshotCount();
        }
        else{
            Log.e(TAG,"lowlightHDR not init");
            currentNeedSnapShotCount = 0;
        }

        return currentNeedSnapShotCount;
    }

    public int[] getEvArray(int evFlag) {
        if(isInit()){
            // The length is the count last cached by getCurrentNeedSnapShotCount, 0 until that
            // runs; null is returned when not initialised.
            int[] evArray = new int[currentNeedSnapShotCount];
            do_getEvArray(evArray, evFlag);
            return evArray;
        }
        else
            return null;
    }

    int setParam(int intensity, int lightIntensity, int brightLevel, int sharpenLevel, int yReprocIntensity, int UVReprocIntensity, boolean enableFD, float drcGain, float ispGain, int iso, float evValue, int orientation){
        return do_setParam(intensity, lightIntensity, brightLevel, sharpenLevel, yReprocIntensity, UVReprocIntensity, enableFD, drcGain, ispGain, evValue, iso, orientation);
    }

    int setProcessSnapShot(FrameMetadata metadata, Common.FrameType inputType, Common.FrameColor inputColor, int index, float ev){
        int ret = -1;
        if(isInit()){
            // The width is passed as the stride, so rows are taken as tightly packed; type and
            // color go as enum ordinals. Returns -1 without a native call when not initialised.
            ret = do_setSnapShotData(metadata.getYUVDataBuffer(), null, metadata.getWidth(),
                    metadata.getHeight(), metadata.getWidth(), inputType.ordinal(), inputColor.ordinal(),index, ev);
        }
        else{
            Log.e(TAG,"lowlight hdr not init");
        }

        return ret;
    }

    void process(int[] outputIndex, int[] faces, int faceNum) {
        if(isInit()){
            do_process(outputIndex, faces, faceNum);
        }
    }

    void dinit(){
        currentNeedSnapShotCount = 0;
        do_dinit();
    }

    private native int do_init(int mode);

    private native boolean do_isInit();

    private native int do_getNeedSnapshotCount();

    private native int do_getEvArray(int[] evArray, int evFlag);

    private native int do_setParam(int intensity, int lightIntensity, int brightLevel, int sharpenLevel, int yReprocIntensity, int UVReprocIntensity, boolean enableFD, float drcGain, float ispGain, float evValue, int iso, int orientation);

    private native int do_setSnapShotData(ByteBuffer snapShotData, ByteBuffer snapShotDataExt, int width,
                                          int height, int stride, int type, int color, int index, float ev);

    private native int do_process(int[] indexRet, int[] faces, int faceNum);

    private native int do_dinit();
}
