/*
 * Declares typed camera2 CaptureRequest keys for vendor-defined request tags, each pairing a tag
 * string with the Java class its value is marshalled as. The class holds only static final
 * constants built at class initialization, with no methods or state, so no call order applies. The
 * declared type of each key decides what value Builder.set will accept at compile time.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureRequest;

public class QCamera3CaptureRequest {
    public static final CaptureRequest.Key<Integer> QCAM_NUM_PCR_STREAM_ON_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.sessionParameters.numPCRsBeforeStreamOn", int.class);

    public static final CaptureRequest.Key<Integer> QCAM_SELECT_PRIORITY_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.iso_exp_priority.select_priority", int.class);

    /**
     * Typed Long: Builder.set needs a Long, so an int expression such as 100 does not compile and
     * must be written 100L.
     */
    public static final CaptureRequest.Key<Long> QCAM_ISO_EXP_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.iso_exp_priority.use_iso_exp_priority", long.class);

    public static final CaptureRequest.Key<Integer> QCAM_USE_ISO_VALUE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.iso_exp_priority.use_iso_value", int.class);

    public static final CaptureRequest.Key<Integer> QCAM_EXPOSURE_METERING_MODE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.exposure_metering.exposure_metering_mode", int.class);

    public static final CaptureRequest.Key<Integer> QCAM_EXPOSURE_METERING_PRIVATE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.exposure_metering.private", int.class);

    public static final CaptureRequest.Key<Integer> QCAM_MWB_MODE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.manualWB.partial_mwb_mode", int.class);

    public static final CaptureRequest.Key<Integer> QCAM_MWB_COLOR_TEMPERATURE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.manualWB.color_temperature", int.class);

    public static final CaptureRequest.Key<Integer> QCAM_BOKEH_MODE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.bokeh.enable", int.class);

    /**
     * The only boolean key here; the value is a Boolean, not an int flag.
     */
    public static final CaptureRequest.Key<Boolean> QCAM_ADRC_DISABLE_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.adrc.disable", boolean.class);
    //Early PCR key
    public static final CaptureRequest.Key<Byte> QCAM_EARLY_PCR_KEY =
            new CaptureRequest.Key<>("org.quic.camera.EarlyPCRenable.EarlyPCRenable", byte.class);

    /**
     * Typed Byte, so an int literal must be cast, as in (byte) 1. Its tag and type differ from
     * QCAM_HDR_VIDEO_MODE_SESSION_KEY, an int key, so the two are separate entries.
     */
    public static final CaptureRequest.Key<Byte> QCAM_HDR_VIDEO_MODE =
            new CaptureRequest.Key<>("org.quic.camera2.streamconfigs.HDRVideoMode", Byte.class);
    /**
     * A float[] goes in as one entry; its length is not checked here.
     */
    public static final CaptureRequest.Key<float[]> QCAM_AWB_WARM_START_GAIN_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AWBWarmstartGain", float[].class);
    /**
     * Declared with Integer.class, which is the same Class<Integer> as the int.class used by
     * neighbouring keys.
     */
    public static final CaptureRequest.Key<Integer> QCAM_AWB_WARM_START_CAMERA_ID =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AECCameraID", Integer.class);
    /**
     * Three single-float keys start here; each value must be a float such as 1.0f, since a double
     * like 1.0 will not box to Float.
     */
    public static final CaptureRequest.Key<Float> QCAM_AEC_FRAME_START_DBGAIN_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AECWarmstartCompenDBGain", float.class);
    public static final CaptureRequest.Key<Float> QCAM_AEC_FRAME_START_ADRCGAIN_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AECWarmstartCompenADRCGain", float.class);
    public static final CaptureRequest.Key<Float> QCAM_AEC_FRAME_START_LUXINDEX_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AECLuxIndex", float.class);

    //stats visualizer session parameter
    public static final CaptureRequest.Key<Integer> QCAM_SESSION_PARAMETERS_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.sessionParameters.enableStatsVisualizer", Integer.class);
    public static final CaptureRequest.Key<Float> QCAM_AWB_WARM_START_CCT_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AWBWarmstartCCT", float.class);
    /**
     * Like the warm-start gain key, a float[] whose length this class does not fix.
     */
    public static final CaptureRequest.Key<float[]> QCAM_AWB_DECISION_AFTER_TC_REQUEST_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AWBDecisionAfterTC", float[].class);
    public static final CaptureRequest.Key<float[]> QCAM_AEC_STARTUP_SENSITIVITY_KEY =
            new CaptureRequest.Key<>("org.quic.camera2.statsconfigs.AECStartUpSensitivity", float[].class);
    public static final CaptureRequest.Key<Integer> QCAM_MFHDR_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.sessionParameters.EnableMFHDR", Integer.class);
    public static final CaptureRequest.Key<Integer> QCAM_HDR_VIDEO_MODE_SESSION_KEY =
            new CaptureRequest.Key<>("org.codeaurora.qcamera3.sessionParameters.HDRVideoMode", int.class);
    /**
     * Typed with byte.class while QCAM_HDR_VIDEO_MODE uses Byte.class; both are Class<Byte>, so
     * values are set the same way.
     */
    public static final CaptureRequest.Key<Byte> CAPTURE_BURST_FPS =
            new CaptureRequest.Key<>("org.quic.camera.BurstFPS.burstfps", byte.class);
}
