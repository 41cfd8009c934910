package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureResult;

public class LenovoCaptureResult {

    @Deprecated
    public static final CaptureResult.Key<int[]> LENOVO_TOF_DISTANCE_CONTROL_KEY = new CaptureResult.Key<>(
            "com.lenovo.camera.tof.TofData", int[].class);

    /**
     * getISO uses a positive value of this key in place of the post-RAW sensitivity boost. Zero or
     * an absent key leaves the boost alone.
     */
    public static final CaptureResult.Key<Integer> LENOVO_SUPER_NIGHT_ISP_GAIN_KEY = new CaptureResult.Key<>(
            "com.lenovo.camera.parameter.superNightIspGain", int.class);

    /**
     * Some keys here use the vendor. prefix and others com., and each lookup needs the exact name.
     */
    public static final CaptureResult.Key<Integer> CAMERA_LENS_POSITION = new CaptureResult.Key<>(
            "vendor.lenovo.camera.3a.lensposition", int.class);

    public static final CaptureResult.Key<Float> CAMERA_HIGHPER_STATE = new CaptureResult.Key<>(
            "vendor.lenovo.camera.3a.highper", Float.class);
    public static final CaptureResult.Key<Integer> CAMERA_MTK_3A_AE_LUX_VALUE = new CaptureResult.Key<>(
            "vendor.lenovo.camera.mtk.3a.lux", int.class);

    public static final CaptureResult.Key<Integer> CAMERA_MTK_3A_AE_LV_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.parameter.LvVal", int.class);

    public static final CaptureResult.Key<Integer> RECEIVED_FINAL_OUTPUT_INDEX_TAG = new CaptureResult.Key<>(
            "com.lenovo.camera.capture.param.flag", int.class);
}
