/*
 * Decides, from preview frames, whether to shoot a multi-frame HDR burst and which exposure series
 * to use. detectAlgoFromResult caches denoise gain, lux and face count from each capture result.
 * detectAlgoFromImage passes a preview image and those cached values to HDRChecker, then turns its
 * decision, EV flag and confidence values into mHdrScene after the debug overrides. takePicture
 * sets the shot count from mHdrScene. addAlgoCaptureKeysToRequest is then called once per frame
 * index; it resolves the EV array at index 0 and sets exposure compensation and vendor keys on
 * each frame. init must run before detectAlgoFromImage, because it creates the checker and the
 * preferences.
 */
package com.syteza.camera.capture.algos;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.lcaf.hdr.HDRChecker;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.util.AndroidContext;

public class ArcsoftHDRProcessor extends BaseProcessor {
    private final Log.Tag TAG = new Log.Tag("ArcsoftHDRProcessor");

    private static final boolean DEBUG = false;

    private int mCameraId;
    private OneCamera.Module mCameraModule;
    /**
     * Written by detectAlgoFromImage and read by getEvArrs; together they pick one of the EV
     * tables.
     */
    private volatile int mHdrEvFlag;
    private volatile int mHdrModeFlag;
    /**
     * These are static, so every instance shares them, and the static getters return whatever the
     * most recent detectAlgoFromImage stored.
     */
    private static volatile float mFHDRConval = 0.0f;
    private static volatile float mFLHDRConval = 0.0f;
    private HDRChecker mHdrChecker;
    /**
     * Stays null until the first detectAlgoFromImage call. addAlgoCaptureKeysToRequest switches on
     * it, and switching on a null enum throws, so a decision must exist before any frame is built.
     */
    private AlgoType.HDRScene mHdrScene;
    private float mAdrcGainValue;
    private int mLuxValue;
    /**
     * Holds per-frame EV overrides under keys "normal_hdr_ev0_<n>". They are read only when the
     * Arcsoft HDR XML debug option is on.
     */
    private SharedPreferences pref;

    /**
     * Face count from the latest capture result; the checker receives it on the next image.
     */
    private int faceNum = 0;

    @Override
    public void init(int cameraId, OneCamera.Module module) {
        mCameraId = cameraId;
        mCameraModule = module;
        // Preferences are reopened on every init, but the checker is created only once. A repeated
        // init keeps the existing checker and only updates the camera id and module.
        pref = AndroidContext.instance().get().getApplicationContext()
                .getSharedPreferences("arcosoftHdrEvsetting", Context.MODE_PRIVATE);
        if (mHdrChecker == null) {
            mHdrChecker = new HDRChecker();
            mHdrChecker.init();
        }
    }

    @Override
    public void dinit() {
        // Nulling the checker lets a later init build a new one. detectAlgoFromImage must not run
        // between dinit and the next init.
        if (mHdrChecker != null) {
            mHdrChecker.dinit();
            mHdrChecker = null;
        }
    }

    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        // These cached values become inputs to the next detectAlgoFromImage call.
        mAdrcGainValue = CustomKeyHelper.getDenoiseGainValue(result);
        mLuxValue = CustomKeyHelper.getLuxValue(result);
        final android.hardware.camera2.params.Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        faceNum = faces != null ? faces.length : 0;
        // Reports the scene decided by the previous image, not by this result. Before any image
        // has been checked, mHdrScene is null, which differs from NO_NEED, so this returns true.
        return mHdrScene != AlgoType.HDRScene.NO_NEED;
    }

    @Override
    public void detectAlgoFromImage(Image image, AlgoController.Parameters parameters, int... data) {
        // One-element arrays serve as output parameters for the checker's process call.
        final int[] hdrDecisionOut = new int[1];
        final int[] hdrEvFlagOut = new int[1];
        final float[] convals = new float[2];

        final AlgoConfig arcsoftHdrConfig = parameters.arcHdr;
        // With no HDR setting, the method returns before the checker runs, and the previous
        // mHdrScene and flags stay in force.
        if (arcsoftHdrConfig.getParam() == null) {
            return;
        }
        final OneCamera.HDR hdr = (OneCamera.HDR) arcsoftHdrConfig.getParam();
        // data[0] is the display orientation in degrees, converted to the 0–3 code; the varargs
        // must hold at least one value.
        mHdrChecker.setParam(getCheckerOrientation(data[0]));

        final Image.Plane[] planes = image.getPlanes();
        // Plane 0 supplies luma and plane 2 the chroma buffer, tagged NV21. Only plane 0's row
        // stride is passed, and the mode comes from getHDRMode.
        FrameMetadata frameMetadata = new FrameMetadata.Builder()
                .ydata(planes[0].getBuffer())
                .udata(planes[2].getBuffer())
                .width(image.getWidth())
                .height(image.getHeight())
                .stride(planes[0].getRowStride())
                .luxIndex(mLuxValue)
                .checkerOrientation(getCheckerOrientation(data[0]))
                .color(Common.FrameColor.NV21)
                .hdrValue(hdr.ordinal())
                .adrcGain(mAdrcGainValue)
                .hdrModeSupport(getHDRMode())
                .build();

        // If the checker is not initialised, hdrDecisionOut, hdrEvFlagOut and convals stay at zero, and the
        // zeros below are used as its results.
        if (mHdrChecker.isInit()) {
            mHdrChecker.process(frameMetadata.getyData(),
                    frameMetadata.getuData(), frameMetadata.getWidth(), frameMetadata.getHeight(),
                    frameMetadata.getStride(), frameMetadata.getColor(), hdrDecisionOut,
                    frameMetadata.getLuxIndex(), frameMetadata.getHdrValue(),
                    frameMetadata.getAdrcGain(), hdrEvFlagOut, frameMetadata.getHdrModeSupport(), convals, faceNum);
        }
        int hdrDecision = hdrDecisionOut[0];
        mHdrEvFlag = hdrEvFlagOut[0];
        mFHDRConval = convals[0];
        mFLHDRConval = convals[1];
        // The mode is saved so getEvArrs can pick the table family for the same camera that was
        // checked.
        mHdrModeFlag = frameMetadata.getHdrModeSupport();

        // The checker's decision is matched against HDRScene ordinals. Turning off the HDR-off
        // debug switch forces NO_NEED. Turning off the HDR-on debug switch forces NO_NEED only
        // when the user setting is ON, so AUTO keeps the checker's scene.
        if (hdrDecision == AlgoType.HDRScene.NORMAL_HDR.ordinal()) {
            if (AlgorithmDebugHelper.isHdrOffDisabled()) {
                mHdrScene = AlgoType.HDRScene.NO_NEED;
            } else {
                if (AlgorithmDebugHelper.isHdrOnDisabled()) {
                    if (hdr.ordinal() == OneCamera.HDR.ON.ordinal()) {
                        mHdrScene = AlgoType.HDRScene.NO_NEED;
                    } else {
                        mHdrScene = AlgoType.HDRScene.NORMAL_HDR;
                    }
                } else {
                    mHdrScene = AlgoType.HDRScene.NORMAL_HDR;
                }
            }
        } else if (hdrDecision == AlgoType.HDRScene.LOWLIGHT_HDR.ordinal()) {
            if (AlgorithmDebugHelper.isHdrOffDisabled()) {
                mHdrScene = AlgoType.HDRScene.NO_NEED;
            } else {
                if (AlgorithmDebugHelper.isHdrOnDisabled()) {
                    if (hdr.ordinal() == OneCamera.HDR.ON.ordinal()) {
                        mHdrScene = AlgoType.HDRScene.NO_NEED;
                    } else {
                        mHdrScene = AlgoType.HDRScene.LOWLIGHT_HDR;
                    }
                } else {
                    mHdrScene = AlgoType.HDRScene.LOWLIGHT_HDR;
                }
            }
        } else {
            // Any other decision value, including the zero left when the checker is not
            // initialised, results in no HDR unless NO_NEED has ordinal 0.
            mHdrScene = AlgoType.HDRScene.NO_NEED;
        }
        // Logs only when an override changed the checker's decision.
        if (mHdrScene.ordinal() != hdrDecision) {
            Log.d(TAG, "current hdr scene " + mHdrScene.name());
        }
    }

    /**
     * Ordinals are sent to the checker as hdrModeSupport and compared again in getEvArrs, so the
     * declaration order must stay fixed.
     */
    private enum HDRMode {
        NONE,
        MAIN_BACK_HDR,   //主摄Mode
        MAIN_FRONT_HDR,  //前置Mode
        WIDE_HDR,
        NIGHT_HDR
    }

    /**
     * The front main camera is checked first, whatever the module. In the NIGHT module every other
     * camera gets NIGHT_HDR. Otherwise the back main and wide ids map to their modes, and any
     * other camera stays NONE. parseInt throws if an id string is not numeric.
     */
    private int getHDRMode() {
        int hdrMode = HDRMode.NONE.ordinal();
        final int frontId = Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId());
        final int backMainId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackMainId());
        final int wideId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId());
        if (mCameraId == frontId) {
            hdrMode = HDRMode.MAIN_FRONT_HDR.ordinal();
        } else {
            switch (mCameraModule) {
                case NIGHT:
                    hdrMode = HDRMode.NIGHT_HDR.ordinal();
                    break;
                default:
                    if (mCameraId == backMainId) {
                        hdrMode = HDRMode.MAIN_BACK_HDR.ordinal();
                    } else if (mCameraId == wideId) {
                        hdrMode = HDRMode.WIDE_HDR.ordinal();
                    }
                    break;
            }
        }
        return hdrMode;
    }

    @Override
    public boolean takePicture(AlgoController.Parameters parameters) {
        // Sets the burst length that addAlgoCaptureKeysToRequest and getEvArrs rely on: 4 frames
        // for normal HDR, 10 for low light. With no HDR scene it returns false.
        if (mHdrScene == AlgoType.HDRScene.NORMAL_HDR) {
            mShotNums = NORMAL_HDR_SHOT_NUMS;
        } else if (mHdrScene == AlgoType.HDRScene.LOWLIGHT_HDR) {
            mShotNums = LOWLIGHT_HDR_SHOT_NUMS;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Confidence values from the most recent check, shared by every instance.
     */
    public static float getNormalHdrConval() {
        return mFHDRConval;
    }

    public static float getLHdrConval() {
        return mFLHDRConval;
    }

    @Override
    protected int[] getEvArrs() {
        // Example: MAIN_BACK_HDR mode with EV flag 3 returns {2, -4, 6, -2}. A flag that matches
        // no constant falls through to the null at the end, as do the NIGHT and NONE modes.
        if (mHdrScene == AlgoType.HDRScene.NORMAL_HDR) {
            if (mHdrModeFlag == HDRMode.MAIN_FRONT_HDR.ordinal()) {
                if (mHdrEvFlag == HDR_STATE_EV_FRONT_0) {
                    return EVARRAY_FRONT_0;
                } else if (mHdrEvFlag == HDR_STATE_EV_FRONT_1) {
                    return EVARRAY_FRONT_1;
                }
            } else if (mHdrModeFlag == HDRMode.WIDE_HDR.ordinal()) {
                if (AlgorithmDebugHelper.isArcsoftHdrXmlEnabled()) {
                    // Builds one entry per shot from the preferences, defaulting to 0. It relies
                    // on takePicture having set mShotNums (4 for normal HDR).
                    int[] evArray = new int[mShotNums];
                    for (int n = 0; n < mShotNums; n++) {
                        evArray[n] = pref.getInt("normal_hdr_ev0_" + n, 0);
                    }
                    return evArray;
                }
                if (mHdrEvFlag == HDR_STATE_EV_WIDE_0) {
                    return EVARRAY_WIDE_0;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_1) {
                    return EVARRAY_WIDE_1;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_2) {
                    return EVARRAY_WIDE_2;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_3) {
                    return EVARRAY_WIDE_3;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_4) {
                    return EVARRAY_WIDE_4;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_5) {
                    return EVARRAY_WIDE_5;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_6) {
                    return EVARRAY_WIDE_6;
                } else if (mHdrEvFlag == HDR_STATE_EV_WIDE_7) {
                    return EVARRAY_WIDE_7;
                }
            } else if (mHdrModeFlag == HDRMode.MAIN_BACK_HDR.ordinal()) {
                if (AlgorithmDebugHelper.isArcsoftHdrXmlEnabled()) {
                    int[] evArray = new int[mShotNums];
                    for (int n = 0; n < mShotNums; n++) {
                        evArray[n] = pref.getInt("normal_hdr_ev0_" + n, 0);
                    }
                    return evArray;
                }
                if (mHdrEvFlag == HDR_STATE_EV_0) {
                    return EVARRAY_0;
                } else if (mHdrEvFlag == HDR_STATE_EV_1) {
                    return EVARRAY_1;
                } else if (mHdrEvFlag == HDR_STATE_EV_2) {
                    return EVARRAY_2;
                } else if (mHdrEvFlag == HDR_STATE_EV_3) {
                    return EVARRAY_3;
                } else if (mHdrEvFlag == HDR_STATE_EV_4) {
                    return EVARRAY_4;
                } else if (mHdrEvFlag == HDR_STATE_EV_5) {
                    return EVARRAY_5;
                } else if (mHdrEvFlag == HDR_STATE_EV_6) {
                    return EVARRAY_6;
                } else if (mHdrEvFlag == HDR_STATE_EV_7) {
                    return EVARRAY_7;
                }
            }
        } else if (mHdrScene == AlgoType.HDRScene.LOWLIGHT_HDR) {
            // Flag 1 selects the 6-entry front table; any other flag selects the 10-entry table.
            if (mHdrEvFlag == LLHDR_STATE_EV_FRONT) {
                return EVARRAY_LOWLIGHT_FRONT;
            } else {
                return EVARRAY_LOWLIGHT;
            }
        } else if (mHdrScene == AlgoType.HDRScene.NO_NEED) {
            Log.e(TAG, "current scene do not need hdr");
        }
        return null;
    }

    /**
     * Each entry is the exposure compensation for the frame at that index. Frames are read only
     * while the index stays below the table length, so a table longer than the burst leaves its
     * tail unused.
     */
    private static final int[] EVARRAY_FRONT_0 = {-12, 0, 6, 0, 0, 0};
    private static final int[] EVARRAY_FRONT_1 = {-18, 0, 6, 0, 0, 0};
    private static final int[] EVARRAY_WIDE_0 = {2, -9, 12, -2};
    private static final int[] EVARRAY_WIDE_1 = {2, -9, 12, -2};
    private static final int[] EVARRAY_WIDE_2 = {3, -6, 6, -2};
    private static final int[] EVARRAY_WIDE_3 = {3, -4, 6, -2};
    private static final int[] EVARRAY_WIDE_4 = {3, -6, 8, -2};
    private static final int[] EVARRAY_WIDE_5 = {2, -2, 8, -2};
    private static final int[] EVARRAY_WIDE_6 = {3, -8, 8, -2};
    private static final int[] EVARRAY_WIDE_7 = {3, -12, 8, -2};
    private static final int[] EVARRAY_0 = {6, -8, 15, -2};
    private static final int[] EVARRAY_1 = {6, -8, 10, -2};
    private static final int[] EVARRAY_2 = {2, -1, 4, -2};
    private static final int[] EVARRAY_3 = {2, -4, 6, -2};
    private static final int[] EVARRAY_4 = {2, -6, 8, -2};
    private static final int[] EVARRAY_5 = {3, -2, 10, -2};
    private static final int[] EVARRAY_6 = {2, -8, 8, -2};
    private static final int[] EVARRAY_7 = {3, -15, 8, -2};
    private static final int[] EVARRAY_LOWLIGHT = {0, -10, 0, -18, 0, 0, 0, 0, 0, 0};
    private static final int[] EVARRAY_LOWLIGHT_FRONT = {0, -12, 0, 0, 0, 0};

    /**
     * Burst lengths that takePicture assigns to mShotNums.
     */
    private static final int NORMAL_HDR_SHOT_NUMS = 4;
    private static final int LOWLIGHT_HDR_SHOT_NUMS = 10;
    /**
     * These are compared with the checker's EV flag. The main and wide sets share the values 0–7
     * and are told apart only by mHdrModeFlag.
     */
    private static final int HDR_STATE_EV_0 = 0;
    private static final int HDR_STATE_EV_1 = 1;
    private static final int HDR_STATE_EV_2 = 2;
    private static final int HDR_STATE_EV_3 = 3;
    private static final int HDR_STATE_EV_4 = 4;
    private static final int HDR_STATE_EV_5 = 5;
    private static final int HDR_STATE_EV_6 = 6;
    private static final int HDR_STATE_EV_7 = 7;
    private static final int HDR_STATE_EV_WIDE_0 = 0;
    private static final int HDR_STATE_EV_WIDE_1 = 1;
    private static final int HDR_STATE_EV_WIDE_2 = 2;
    private static final int HDR_STATE_EV_WIDE_3 = 3;
    private static final int HDR_STATE_EV_WIDE_4 = 4;
    private static final int HDR_STATE_EV_WIDE_5 = 5;
    private static final int HDR_STATE_EV_WIDE_6 = 6;
    private static final int HDR_STATE_EV_WIDE_7 = 7;
    private static final int HDR_STATE_EV_FRONT_0 = 0;
    private static final int HDR_STATE_EV_FRONT_1 = 1;
    private static final int LLHDR_STATE_EV = 0;
    private static final int LLHDR_STATE_EV_FRONT = 1;

    @Override
    public String addAlgoCaptureKeysToRequest(CaptureRequest.Builder builder, int index) {
        String tag;
        LCAFManager lcafManager = CameraServicesImpl.instance().getLCAFManager();
        // The EV array is resolved once per burst, at frame 0, and reused for the later indices.
        if (index == 0) {
            mEvArrs = getEvArrs();
        }
        // Locking AE and AWB keeps every frame of the burst at the same base exposure and white
        // balance, so only the compensation below differs between frames.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CameraCharacteristics.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        builder.set(CaptureRequest.EDGE_MODE,
                CaptureRequest.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE,  CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, (byte) 1);

        switch (mHdrScene) {
            case NORMAL_HDR:
                if (index == 0) {
                    int[] hdrEvs = null;
                    // A file override replaces the table only if it holds exactly 3 values. In
                    // that case only frames 0–2 get a compensation value, and frame 3 of a 4-shot
                    // burst gets none.
                    if (mCameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId())) {
                        hdrEvs = lcafManager.loadParamsFromSdcard("hdr_wide.txt");
                    } else {
                        hdrEvs = lcafManager.loadParamsFromSdcard("hdr.txt");
                    }
                    if (hdrEvs != null && hdrEvs.length == 3) {
                        mEvArrs = hdrEvs;
                    }
                }
                // Frames outside the array, or all frames when getEvArrs returned null, are sent
                // without an exposure compensation value set here.
                if (index >= 0 && mEvArrs != null && index < mEvArrs.length) {
                    builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEvArrs[index]);
                }

                // The frame's position in the burst is passed to the vendor HDR key.
                CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_ARC_HDR_KEY, index);
                // With 4 shots, only index 3 gets the value 256; indices 0–2 get 128.
                if (index == getShotNums() - 1) {
                    // 8位短品表示当前流程的最后一帧
                    CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 256);
                } else {
                    CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 128);
                }
                // mIsYUVCapture comes from addBaselineCaptureKeysToRequest, so that call must come
                // first for this value to match the current capture.
                CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY,
                        mIsYUVCapture ? 2 : 3);
                tag = "arc_normal_hdr";
                break;
            case LOWLIGHT_HDR:
                if (index == 0) {
                    // The low-light override needs exactly 2 values, so only frames 0 and 1 then
                    // receive compensation.
                    int[] hdrEvs = lcafManager.loadParamsFromSdcard("llhdr.txt");
                    if (hdrEvs != null && hdrEvs.length == 2) {
                        mEvArrs = hdrEvs;
                    }
                }
                if (index >= 0 && mEvArrs != null && index < mEvArrs.length) {
                    builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEvArrs[index]);
                }
                CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 8);
                tag = "arc_ll_hdr";
                break;
            // For NO_NEED only the common keys above are set, with no compensation and no
            // per-frame vendor keys.
            default:
                tag = "arc_hdr";
                break;
        }
        return tag;
    }

    @Override
    public Object getValue() {
        // Returns the current scene, which is null before the first image check.
        return mHdrScene;
    }

    /**
     * Maps rotation degrees to codes 0–3; for example, 270 gives 3. Any other value, such as 45 or
     * -90, falls to 0.
     */
    public static int getCheckerOrientation(int orientation) {
        int checkerOrientation = 0;
        switch (orientation) {
            case 0:
                checkerOrientation = 0;
                break;
            case 90:
                checkerOrientation = 1;
                break;
            case 180:
                checkerOrientation = 2;
                break;
            case 270:
                checkerOrientation = 3;
                break;
            default:
                break;
        }
        return checkerOrientation;
    }
}
