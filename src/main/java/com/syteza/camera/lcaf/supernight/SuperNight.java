/*
 * Drives a native night-shot merge over a burst of frames. init loads the native engine and caches
 * how many frames it needs. Each process call feeds one frame with its index and EV, and the call
 * that delivers the last frame runs the native merge and then resets the counters. The count in
 * currentNeedSnapShotCount is zeroed after every burst, so getCurrentNeedSnapShotCount must
 * refresh it before the next burst. getEvArray can first push debug EV tables read from
 * preferences, then reads back the exposure array sized to the cached count, while optional debug
 * dumps record per-frame exposure, ISO and lux for the burst.
 */
package com.syteza.camera.lcaf.supernight;

import android.content.Context;
import android.content.SharedPreferences;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

public class SuperNight {
    private static final Log.Tag TAG = new Log.Tag("superNight");
    private final Context mContext;
    /**
     * Per-frame exposure time, ISO and lux index for one burst. They are filled only while dumping
     * is enabled and are reallocated at frame 0.
     */
    private long[] et;
    private float[] iso;
    private int[] mLuxValue;
    /**
     * Timestamp taken at frame 0 that prefixes every dump file of the same burst, so the input and
     * output dumps can be matched.
     */
    private long dumptime;
    /**
     * Index of the next frame to feed, which is 0 at the start of each burst.
     */
    private int currentSnapshotNum = 0;
    private int currentNeedSnapShotCount = 0;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private boolean calTime;

    static {
        // Runs once when the class loads. A load failure is only logged, so later native calls
        // throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("super_night_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load supernight_jni fail", e);
        }

    }

    public SuperNight(Context context) {
        mContext = context;
    }

    public void init(int format) {
        long timeInitStart = System.currentTimeMillis();
        // Holds the debug EV tables read by getEvArray. pref is assigned only here, so init must
        // run before getEvArray is called with the XML debug switch on. Mode 0 is
        // Context.MODE_PRIVATE.
        pref = mContext.getSharedPreferences("arcosoftSnEvsetting", 0);
        do_init(format);
        // Caching the count here lets the first burst after init go through process without
        // another query.
        currentNeedSnapShotCount = do_getNeedSnapshotCount();
        long timeInitEnd = System.currentTimeMillis();
        Log.i(TAG, "time cal:arcsoft supernight cal init time:" + (timeInitEnd - timeInitStart));
    }

    boolean isInit() {
        return do_isInit();
    }

    /**
     * arcsoft
     */
    private native int do_init(int format);

    private native int do_getTotalGain(float[] gainTotal);

    /**
     * arcsoft
     */
    private native int do_getNeedSnapshotCount();

    private native boolean do_isInit();

    private native int do_getOutputIndex();

    private native int do_getVeArray(int[] vearray);

    private native int do_dinit();


    public int getCurrentNeedSnapShotCount() {
        if (isInit()) {
            currentNeedSnapShotCount = do_getNeedSnapshotCount();
        } else {
            // With a count of 0, process rejects every frame because 0 >= 0.
            currentNeedSnapShotCount = 0;
        }
        return currentNeedSnapShotCount;
    }

    public int[] getEvArray() {
        if (AlgorithmDebugHelper.isArcsoftSnXmlEnabled()) {
            // The fill loops below write indices up to 11, so the arrays hold at least 12 entries
            // whatever the cached count.
            int evCount = Math.max(currentNeedSnapShotCount, 12);
            int[] ev1 = new int[evCount];
            int[] ev2 = new int[evCount];
            int[] ev3 = new int[evCount];
            int[] ev4 = new int[evCount];
            int frame = 5;
            // the first five EVs come from the preferences, frames 5..11 repeat the fifth one
            for (int n = 0; n < frame; n++) {
                String s = "super_night_ev0_" + n;
                // A missing key reads as 0.
                ev1[n] = pref.getInt(s, 0);
            }
            for (int i = 5; i < 12; i++) {
                ev1[i] = ev1[4];
            }
            for (int n = 0; n < frame; n++) {
                String s = "super_night_ev1_" + n;
                ev2[n] = pref.getInt(s, 0);
            }
            for (int i = 5; i < 12; i++) {
                ev2[i] = ev2[4];
            }
            for (int n = 0; n < frame; n++) {
                String s = "super_night_ev2_" + n;
                ev3[n] = pref.getInt(s, 0);
            }
            for (int i = 5; i < 12; i++) {
                ev3[i] = ev3[4];
            }
            for (int n = 0; n < frame; n++) {
                String s = "super_night_ev3_" + n;
                ev4[n] = pref.getInt(s, 0);
            }
            for (int i = 5; i < 12; i++) {
                ev4[i] = ev4[4];
            }
            do_setEvArray(ev1, ev2, ev3, ev4);
        }
        if (isInit()) {
            // Sized from the cached count rather than evCount, so a count of 0 yields an empty
            // array.
            int[] vearray = new int[currentNeedSnapShotCount];
            do_getVeArray(vearray);
            return vearray;
        }
        return null;
    }

    private native int do_setEvArray(int[] ev1, int[] ev2, int[] ev3, int[] ev4);

    public int setParam(int key, float value, int iso, int luxIndex, int ct) {
        return do_setParam(key, value, iso, luxIndex, ct);
    }

    private native int do_setParam(int key, float value, int iso, int luxIndex, int ct);

    public int setProcessSnapShot(FrameMetadata metadata, Common.FrameType frameType, Common.FrameColor colorFormat, int num, int ev) {
        if (isInit()) {
            // The width doubles as the stride, so rows are taken as tightly packed. The whole YUV
            // buffer goes in the first slot and the second slot is null. Returns -1 without
            // touching the frame if the engine is not initialised.
            return do_setSnapShotData(metadata.getYUVDataBuffer(), null, metadata.getWidth(), metadata.getHeight(), metadata.getWidth(), frameType.ordinal(), colorFormat.ordinal(), num, ev);
        } else {
            return -1;
        }
    }

    private native int do_setSnapShotData(ByteBuffer buffer, ByteBuffer buffer2, int iWidth, int iHeight, int iStride,
                                          int frameType, int colorFormat,
                                          int inputIndex, int ev);


    public void process(FrameMetadata metadata) {
        Log.d(TAG, "input " + currentSnapshotNum + " to supernight process");
        // Catches extra frames and a count of 0: the frame is dropped and both counters reset.
        // Example: after a 4-frame burst completes, the reset sets the count to 0, so a fifth call
        // finds 0 >= 0 here.
        if (currentSnapshotNum >= currentNeedSnapShotCount) {
            Log.e(TAG, "input data count " + currentSnapshotNum + " is beyond needCount " + currentNeedSnapShotCount);
            resetSNStauts();
            return;
        }
        if (AlgorithmDebugHelper.isArcsoftSnDumpEnabled()) {
            // The arrays and the timestamp are created on the first frame, so the whole burst
            // shares one file prefix.
            if (currentSnapshotNum == 0) {
                et = new long[currentNeedSnapShotCount];
                iso = new float[currentNeedSnapShotCount];
                mLuxValue = new int[currentNeedSnapShotCount];
                dumptime = System.currentTimeMillis();
            }
            et[currentSnapshotNum] = metadata.getExposeTime();
            iso[currentSnapshotNum] = metadata.getIso();
            mLuxValue[currentSnapshotNum] = metadata.getLuxIndex();
            String name = "SN_" + dumptime + "_" + currentSnapshotNum + "_"
                    + metadata.getWidth() + "x" + metadata.getHeight() + "_ev_" + metadata.getEv() + ".jpg";
            DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), name);
        }
        // Frames are numbered by the order of process calls, not by anything in the metadata.
        setProcessSnapShot(metadata, metadata.getFrameType(), metadata.getColor(), currentSnapshotNum, metadata.getEv());
        currentSnapshotNum++;
        // Example: with a count of 4, calls 0 to 3 each feed a frame. The fourth call raises the
        // counter to 4, which starts the merge.
        if (currentSnapshotNum == currentNeedSnapShotCount) {
            Log.d(TAG, "input " + currentSnapshotNum + " frame to arcsoft supernight complete start process");
            if (isInit()) {
                long timeSnStart = System.currentTimeMillis();
                do_process();
                long timeSnEnd = System.currentTimeMillis();
                Log.i(TAG, "time cal:arcsoft supernight cal process time:" + (timeSnEnd - timeSnStart));
                if (AlgorithmDebugHelper.isArcsoftSnDumpEnabled()) {
                    String name = "SN_" + dumptime + "_" + metadata.getWidth() + "x" + metadata.getHeight()
                            + "_output_totalgain_" + iso[3] + ".jpg";
                    DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), name);
                    DumpUtil.superNightInfoDump(et, iso, mLuxValue[3], "" + dumptime, "SN");
                }
            }
            // Resets even when the engine is not initialised, so the next burst starts at index 0
            // with a count that must be fetched again.
            resetSNStauts();
        }
    }

    private void resetSNStauts() {
        currentSnapshotNum = 0;
        currentNeedSnapShotCount = 0;
        Log.d(TAG, "reset supernight status");
    }

    private native int do_process();

    /**
     * Also resets currentSnapshotNum, so the next burst starts at frame 0.
     */
    public void dinit() {
        currentSnapshotNum = 0;
        currentNeedSnapShotCount = 0;
        long dInitTime = System.currentTimeMillis();
        // Counters are cleared before the native teardown, so process refuses frames until init or
        // getCurrentNeedSnapShotCount sets a new count.
        do_dinit();
        long dInitTimeEnd = System.currentTimeMillis();
        Log.i(TAG, "time cal:arcsoft supernight cal dinit time:" + (dInitTimeEnd - dInitTime));
    }

    public int getCurrentOutputIndex() {
        if (isInit()) {
            return do_getOutputIndex();
        } else {
            // Returns 0 when the engine is not initialised.
            return 0;
        }
    }

    public float[] getTotalGain() {
        if (isInit()) {
            // The native call fills the single element, and null signals an engine that is not
            // initialised.
            float[] gain = new float[1];
            do_getTotalGain(gain);
            return gain;
        } else {
            return null;
        }
    }
}
