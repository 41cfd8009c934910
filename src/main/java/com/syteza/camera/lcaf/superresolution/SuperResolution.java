/*
 * Feeds a burst of frames to a native super-resolution engine and runs the merge when the last
 * frame arrives. It keeps a cached needed count and a running frame index, and resets both after
 * each burst. init does not cache the count, so getCurrentNeedSnapShotCount must be called before
 * every burst; otherwise process sees a count of 0 and drops the frames. Each frame is passed as
 * separate y and u buffers with its real stride.
 */
package com.syteza.camera.lcaf.superresolution;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

public class SuperResolution {
    private static final Log.Tag TAG = new Log.Tag("SuperResolution");
    private int currentSnapshotNum = 0;
    private int currentNeedSnapShotCount = 0;

    static {
        try {
            System.loadLibrary("super_resolution_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load super_resolution_jni fail", e);

        }

    }

    public void init() {
        do_init();
    }

    /**
     * arcsoft
     */
    private native int do_init();

    /**
     * arcsoft
     */

    private native int do_getNeedSnapshotCount();

    private native boolean do_isInit();

    private native int do_getOutputIndex();

    private native int do_dinit();


    boolean isInit() {
        return do_isInit();
    }

    public int getCurrentNeedSnapShotCount() {
        // Queries the native side without an isInit check, unlike the night-mode class.
        currentNeedSnapShotCount = do_getNeedSnapshotCount();
        return currentNeedSnapShotCount;
    }

    public int setParam(long key, long para1, long para2, long para3, float para4, ByteBuffer buffer) {
        return do_setParam(key, para1, para2, para3, para4, buffer);
    }

    private native int do_setParam(long key, long para1, long para2, long para3, float para4, ByteBuffer buffer);

    private int setProcessSnapShot(FrameMetadata metadata, Common.FrameType frameType, Common.FrameColor colorFormat, int num) {
        // Has no isInit guard, so frames reach the native side whatever the engine state.
        return do_setSnapShotData(metadata.getyData(), metadata.getuData(), metadata.getWidth(), metadata.getHeight(), metadata.getStride(), frameType.ordinal(), colorFormat.ordinal(), num);
    }

    private native int do_setSnapShotData(ByteBuffer yuvDatay, ByteBuffer yuvDatau, int iWidth, int iHeight, int iStride,
                                          int frameType, int colorFormat,
                                          int inputIndex);


    public void process(FrameMetadata metadata) {
        Log.d(TAG, "input " + currentSnapshotNum + " to superresolution process");
        // A count of 0 makes this true on the first call, so a burst sent without a prior count
        // query is dropped frame by frame.
        if (currentSnapshotNum >= currentNeedSnapShotCount) {
            Log.e(TAG, "input data count " + currentSnapshotNum + " is beyond needCount " + currentNeedSnapShotCount);
            resetSRStauts();
            return;
        }
        setProcessSnapShot(metadata, metadata.getFrameType(), metadata.getColor(), currentSnapshotNum);
        currentSnapshotNum++;
        if (currentSnapshotNum == currentNeedSnapShotCount) {
            Log.d(TAG, "input " + currentSnapshotNum + " frame to arcsoft superresolution complete start process");
            // The merge runs only when the engine is initialised, but the counters reset either
            // way.
            if (isInit()) {
                Log.d(TAG, "process arcsoft superresolution finish");
                do_process();
            }
            resetSRStauts();
        }
    }

    private void resetSRStauts() {
        currentSnapshotNum = 0;
        currentNeedSnapShotCount = 0;
        Log.d(TAG, "reset superresolution status");
    }

    private native int do_process();

    /**
     * Resets currentSnapshotNum and the needed count.
     */
    public void dinit() {
        resetSRStauts();
        do_dinit();
    }

    public int getCurrentOutputIndex() {
        // Has no isInit check, so the native value is returned whatever the engine state.
        return do_getOutputIndex();
    }

}
