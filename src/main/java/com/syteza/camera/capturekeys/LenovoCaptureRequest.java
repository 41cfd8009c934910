/*
 * Gathers vendor request keys together with the integer values written into them: use-case modes,
 * feature and tuning-feature modes, camera modes, flip modes and perflock switches. The constants
 * carry no logic, and nothing in the class ties a value set to its key except the shared name
 * prefix. Several keys are marked deprecated but are still constructed, so code can still set
 * them.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureRequest;

/**
 * CaptureRequest key for lenovo special
 * @hide
 */

public class LenovoCaptureRequest {

    /**
     * OFF and BASE share the value 1, so a reader of the key cannot tell them apart. The other
     * TUNING_FEATURE1 values are the single bits 2, 4 and 8.
     */
    public static final int TUNING_FEATURE1_MODE_OFF = 1;
    public static final int TUNING_FEATURE1_MODE_BASE = 1;
    public static final int TUNING_FEATURE1_MODE_FRONT_LIGHT = 2;
    public static final int TUNING_FEATURE1_MODE_FLASH_LIGHT = 4;
    public static final int TUNING_FEATURE1_MODE_FRONT_NIGHT = 8;

    /**
     * ON is 1 and OFF is 2, so 0 is neither state.
     */
    public static final int CONTROL_PERFLOCK_ON = 1;
    public static final int CONTROL_PERFLOCK_OFF = 2;

    public static final CaptureRequest.Key<Integer> LENOVO_USE_CASE_MODE_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.UsecaseMode",int.class);

    public static final CaptureRequest.Key<Integer> LENOVO_TUNING_FEATURE_MODE_SELECT_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.TuningFeatureModeSelect",int.class);

    public static final CaptureRequest.Key<Integer> LENOVO_TUNING_FEATURE1_MODE_SELECT_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.TuningFeature1ModeSelect",int.class);


    /*
     *  control running camera mode
     *  1.Normal preview/video/capture
     *        CAMERA_MODE_DEFAULT
     *  2.8K  CAMERA_MODE_8K
     *  3.4K@60  CAMERA_MODE_4K_60
     *  4.4K@30  CAMERA_MODE_4K_30
     *  5.1080P@60  CAMERA_MODE_1080P_60
     */
    public static final int CAMERA_MODE_DEFAULT = 0;
    /**
     * These codes follow the list in the comment above. DEFAULT is 0 and the others run from 150
     * to 153.
     */
    public static final int CAMERA_MODE_8K = 150;
    public static final int CAMERA_MODE_4K_60 = 151;
    public static final int CAMERA_MODE_4K_30 = 152;
    public static final int CAMERA_MODE_1080P_60 = 153;

    public static final CaptureRequest.Key<Integer> LENOVO_FEATURE_MODE_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.FeatureMode",int.class);

    // for Morpho Bokeh
    public static final CaptureRequest.Key<Integer> LENOVO_MORPHO_BOKEH_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.ThirdAlgorithmMorphoBoekh",int.class);

    public static final CaptureRequest.Key<Integer> LENOVO_BLUR_LEVEL_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.blurLevel",int.class);

    /**
     * An int key. The CONTROL_FLIP_MODE values 0, 1 and 2 are declared further down.
     */
    public static final CaptureRequest.Key<Integer> LENOVO_FLIP_MODE_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.flipMode",int.class);

    /*
     *  enable VIDEO4K custom mode, set at request.
     */
    @Deprecated
    public static final CaptureRequest.Key<Byte> LENOVO_VIDEO4K_MAX_KEY = new CaptureRequest.Key<>(
            "com.lenovo.camera.video4k.enable", byte.class);

    /*
     *  record control, used to stop eis, set at request.
     */
    @Deprecated
    public static final CaptureRequest.Key<Integer> LENOVO_EIS_STOP_KEY = new CaptureRequest.Key<>(
            "vidhance.video.recordControl",int.class );

    /*
     *  perflock switch, set at request.
     */
    @Deprecated
    public static final CaptureRequest.Key<Integer> LENOVO_PERFLOCK_KEY = new CaptureRequest.Key<>(
            "com.lenovo.camera.perflock.enable", int.class );

    /**
     * for arcsoft HDR
     */
    public static final CaptureRequest.Key<Integer> LENOVO_ARC_HDR_KEY = new CaptureRequest.Key<>(
            "com.lenovo.camera.hdr.frameIndex", int.class );

    /**
     * Unlike the int tuning-mode values, these two switches are byte-typed keys of their own.
     */
    public static final CaptureRequest.Key<Byte> TUNING_FEATURE_MODE_SUPER_NIGHT_RAW = new CaptureRequest.Key<>(
            "com.lenovo.arcsoft.supernight.enabled", byte.class);

    public static final CaptureRequest.Key<Byte> TUNING_FEATURE_MODE_SNAP = new CaptureRequest.Key<>(
            "com.lenovo.motionsnap.enabled", byte.class);

    /**
     * OFF is 0, so an unset int means no flip. VIDEO_FLIP_MODE_ON takes 2, next after ON.
     */
    public static final int CONTROL_FLIP_MODE_OFF = 0;

    public static final int CONTROL_FLIP_MODE_ON = 1;

    public static final int CONTROL_VIDEO_FLIP_MODE_ON = 2;


    /*
     * normal mfnr mode values
     */
    public static final int FEATURE_MODE_MFNR_YUV = 2;

    /*
     * normal mfnr mode values
     */
    public static final int FEATURE_MODE_MFNR_JPEG = 3;

    /*
     * normal mfnr mode values
     */
    public static final int FEATURE_MODE_MFNR_NONE = 0;

    /*
     * normal mfnr mode values
     */
    public static final int FEATURE_MODE_MFNR_PANDORA = 4;

    /**
     * Feature-mode values are distinct codes, not single bits. 5 and 6 follow the MFNR values 0,
     * 2, 3 and 4, while HDR10 and EIS jump to 103 and 118.
     */
    public static final int FEATURE_MODE_MFHDR = 5;

    public static final int FEATURE_MODE_CONTINEOUS_CAPTURE = 6;

    public static final int FEATURE_MODE_HDR10 = 103;

    public static final int FEATURE_MODE_EIS = 118;

    /*
     * tuning feature mode values
     */
    public static final int TUNING_FEATURE_MODE_OFF = 1;
    /**
     * Apart from OFF and BASE, which are both 1, each value is a distinct power of two from 2 to
     * 512, and ARC_LOW_LIGHT_HDR fills the 8. Values combined with | therefore stay separable; for
     * example, SUPER_NIGHT | BOKEH = 34.
     */
    public static final int TUNING_FEATURE_MODE_BASE = 1;
    public static final int TUNING_FEATURE_MODE_SUPER_NIGHT = 2;
    public static final int TUNING_FEATURE_MODE_HDR_PLUS = 4;
    public static final int TUNING_FEATURE_MODE_NORMAL_HDR = 16;
    public static final int TUNING_FEATURE_MODE_BOKEH = 32;
    public static final int TUNING_FEATURE_MODE_SUPER_RESOLUTION = 64;
    public static final int TUNING_FEATURE_MODE_ARC_STAGE_HDR = 128;
    public static final int TUNING_FEATURE_MODE_ARC_STAGE_HDR_INCREASE = 256;
    public static final int TUNING_FEATURE_MODE_ARC_LOW_LIGHT_HDR = 8;
    public static final int TUNING_FEATURE_MODE_ARC_PORTRAIT_HDR = 512;

    /**
     * Two camera-mode keys exist under different tag names, and setting one does not set the
     * other.
     */
    public static final CaptureRequest.Key<Integer> LENOVO_CAMERA_MODE_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.parameter.CameraMode",int.class);

    public static final CaptureRequest.Key<Integer> CAMERA_MODE_KEY = new
            CaptureRequest.Key<>("com.lenovo.camera.mode.value",int.class);

    /*
     * use case mode values
     */
    public static final int USE_CASE_MODE_OFF = 0;
    /**
     * Use-case values run from 0 to 7 in sequence, one code per mode, and are not bit flags.
     */
    public static final int USE_CASE_MODE_PREVIEW = 1;
    public static final int USE_CASE_MODE_SNAPSHOT = 2;
    public static final int USE_CASE_MODE_VIDEO = 3;
    public static final int USE_CASE_MODE_ZSL =4 ;
    public static final int USE_CASE_MODE_LIVE_SHOT = 5;
    public static final int USE_CASE_MODE_EIS = 6;
    public static final int USE_CASE_MODE_HDR10_PLUS = 7;

    /**
     * Int-typed keys registered under an odm namespace rather than the com. prefix used above.
     */
    public static final CaptureRequest.Key<Integer> ODM_TBLENOVO_HDRTB = new
            CaptureRequest.Key<>("odm.tblenovo.HDRTb", int.class);
    public static final CaptureRequest.Key<Integer> M10_PLUS_ODM_TBLENOVO_MFNRON = new
            CaptureRequest.Key<>("odm.tblenovo.DenoiseTb", int.class);


}
