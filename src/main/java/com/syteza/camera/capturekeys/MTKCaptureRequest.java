/*
 * Declares vendor request keys for ZSL, MFNR, EIS, flip, continuous-shot and streaming features,
 * plus the on and off values for MFNR. Array-typed keys carry several ints or bytes in one entry.
 * The class holds no logic; CaptureKey.set drops any key the device does not know.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureRequest;

public class MTKCaptureRequest {

    /*
     * normal mfnr mode values
     */
    public static final int MTK_MFNR_ON_VALUE = 0xff;
    /**
     * ON is 0xff, which is 255 with every bit of the low byte set, and OFF is 0.
     */
    public static final int MTK_MFNR_OFF_VALUE = 0x00;

    public static final CaptureRequest.Key<Integer> MTK_FLIP_MODE_KEY = new
            CaptureRequest.Key<>("com.mediatek.control.capture.flipmode",int.class);

    /*
     * mtk mfnr bmode
     */
    public static final CaptureRequest.Key<Integer> MTK_MFNRON = new CaptureRequest.Key<>(
            "com.mediatek.mfnrfeature.mfbmode",int.class);

    /**
     * A byte-typed key registered under a name in the android.control namespace rather than a
     * vendor one.
     */
    public static final CaptureRequest.Key<Byte> MTK_CONTRAL_ZSL = new CaptureRequest.Key<>(
            "android.control.enableZsl",byte.class);

    public static final CaptureRequest.Key<byte[]> CONTRAL_MTK_VALUE = new CaptureRequest.Key<>(
            "com.mediatek.control.capture.zsl.mode", byte[].class);

    /**
     * A Builder.set call on an array key like this one replaces the whole array; there is no
     * per-element update.
     */
    public static final CaptureRequest.Key<int[]> MTK_MSNR = new CaptureRequest.Key<>(
            "com.mediatek.configure.setting.proprietaryRequest", int[].class);

    public static final CaptureRequest.Key<int[]> CONTRAL_MTK_INITREQUEST = new CaptureRequest.Key<>(
            "com.mediatek.configure.setting.initrequest",int[].class);

    public static final CaptureRequest.Key<int[]> CS_KEY_CAPTURE_REQUEST = new CaptureRequest.Key<>(
            "com.mediatek.cshotfeature.capture",int[].class);

    public static final CaptureRequest.Key<int[]> MTK_STREAMING_FEATURE_PIP_DEVICES = new
            CaptureRequest.Key<>("com.mediatek.streamingfeature.pipDevices", int[].class);

    public static final CaptureRequest.Key<int[]> MTK_STREAMING_FEATURE_CAPTURE_REPROCESS_CROP = new
            CaptureRequest.Key<>("com.mediatek.control.capture.reprocess.crop", int[].class);

    public static final CaptureRequest.Key<Integer> MTK_EIS_FEATURE_EISMODE = new CaptureRequest.Key<>(
            "com.mediatek.eisfeature.eismode", int.class);

    public static final CaptureRequest.Key<Integer> MTK_EIS_FEATURE_PREVIEWEIS = new CaptureRequest.Key<>(
            "com.mediatek.eisfeature.previeweis", int.class);

    public static final CaptureRequest.Key<Integer> MTK_CONTROL_CAPTURE_INTENT_VIDEO_SNAPSHOT = new CaptureRequest.Key<>(
            "mtk.control.captureIntent", int.class);
}
