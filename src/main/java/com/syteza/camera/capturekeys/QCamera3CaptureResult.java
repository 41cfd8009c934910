/*
 * Declares vendor-tag keys for reading extra per-frame statistics from a camera2 CaptureResult.
 * Each key pairs a dotted tag name with the Java type its value is unpacked as. The class holds no
 * state, and callers pass a key to CaptureResult.get, which returns null when the device does not
 * report that tag.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureResult;

public class QCamera3CaptureResult {

    // 这个key在QCamera3CaptureResult中能够拿到的，
    public static final CaptureResult.Key<Byte> QCAM_IS_DEPTH_FOCUS_KEY = new CaptureResult.Key<Byte>(
            "org.quic.camera.isDepthFocus.isDepthFocus", byte.class);

    /**
     * AEC and AWB frame-control data arrive as raw byte arrays, so the caller has to parse any
     * layout inside them.
     */
    public static final CaptureResult.Key<byte[]> QCAM_AEC_FRAME_CONTROL_KEY = new CaptureResult.Key<byte[]>(
            "org.quic.camera2.statsconfigs.AECFrameControl", byte[].class);

    public static final CaptureResult.Key<byte[]> QCAM_AWB_FRAME_CONTROL_KEY = new CaptureResult.Key<byte[]>(
            "org.quic.camera2.statsconfigs.AWBFrameControl", byte[].class);

    /**
     * The colour temperature comes back as a single Integer, unlike the Float gains declared
     * around it.
     */
    public static final CaptureResult.Key<Integer> QCAM_AWB_FRAME_CONTROL_CCT_KEY = new CaptureResult.Key<Integer>(
            "org.quic.camera2.statsconfigs.AWBFrameControlCCT", Integer.class);

    public static final CaptureResult.Key<Float> QCAM_AWB_FRAME_CONTROL_RGAIN_KEY = new CaptureResult.Key<Float>(
            "org.quic.camera2.statsconfigs.AWBFrameControlRGain", float.class);

    public static final CaptureResult.Key<Float> QCAM_AEC_FRAME_CONTROL_DBGAIN_KEY = new CaptureResult.Key<Float>(
            "org.quic.camera2.statsconfigs.AECCompenDarkBoostGain", float.class);

    public static final CaptureResult.Key<Float> QCAM_AEC_FRAME_CONTROL_ADRCGAIN_KEY = new CaptureResult.Key<Float>(
            "org.quic.camera2.statsconfigs.AECCompenADRCGain", float.class);

    public static final CaptureResult.Key<Float> QCAM_AEC_FRAME_CONTROL_LUXINDEX_KEY = new CaptureResult.Key<Float>(
            "org.quic.camera2.statsconfigs.AECLuxIndex", float.class);

    public static final CaptureResult.Key<Float> QCAM_AWB_FRAME_CONTROL_GGAIN_KEY = new CaptureResult.Key<Float>(
            "org.quic.camera2.statsconfigs.AWBFrameControlGGain", float.class);

    public static final CaptureResult.Key<Float> QCAM_AWB_FRAME_CONTROL_BGAIN_KEY = new CaptureResult.Key<Float>(
            "org.quic.camera2.statsconfigs.AWBFrameControlBGain", float.class);

    /**
     * The AWB decision and AEC sensitivity arrive as float arrays whose length the key does not
     * fix, so callers must check the length before indexing.
     */
    public static final CaptureResult.Key<float[]> QCAM_AWB_DECISION_AFTER_TC_RESULT_KEY = new CaptureResult.Key<float[]>(
            "org.quic.camera2.statsconfigs.AWBDecisionAfterTC", float[].class);

    public static final CaptureResult.Key<float[]> QCAM_AEC_SENSITIVITY_KEY = new CaptureResult.Key<float[]>(
            "org.quic.camera2.statsconfigs.AECSensitivity", float[].class);

}
