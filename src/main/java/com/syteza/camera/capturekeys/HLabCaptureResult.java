/*
 * Declares typed vendor result keys for tuning debug values. When HLAB_SUPPORT is on,
 * CustomKeyHelper reads the lux, gain, ADRC and AWB R and B gain keys through getHLabTag in place
 * of decoding the raw frame-control blobs.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureResult;

public class HLabCaptureResult {
    /**
     * lux value
     */
    public static final CaptureResult.Key<Integer> CAMERA_HLAB_LUX_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.lux", int.class);

    /**
     * adrc gain value
     */
    public static final CaptureResult.Key<Float> CAMERA_HLAB_ADRC_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.adrc", float.class);

    /**
     * awbr gain value
     */
    public static final CaptureResult.Key<Float> CAMERA_HLAB_AWBRGAIN_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.awbrgain", float.class);

    /**
     * awbbgain value
     */
    public static final CaptureResult.Key<Float> CAMERA_HLAB_AWBBGAIN_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.awbbgain", float.class);

    /**
     * gain value
     */
    public static final CaptureResult.Key<Float> CAMERA_HLAB_GAIN_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.gain", float.class);

    /**
     * lv value
     */
    public static final CaptureResult.Key<Float> CAMERA_HLAB_LV_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.lv", float.class);


    /**
     * awb cct value
     */
    public static final CaptureResult.Key<Integer> CAMERA_HLAB_AWBCCT_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.awbcct", int.class);


    /**
     * lens value
     */
    public static final CaptureResult.Key<Float> CAMERA_HLAB_LENS_VALUE = new CaptureResult.Key<>(
            "com.lenovo.camera.tuning.debug.lensposition",float.class );



}
