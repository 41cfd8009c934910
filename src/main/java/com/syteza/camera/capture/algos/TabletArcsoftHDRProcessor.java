/*
 * Decides from preview frames and capture results whether an HDR burst is needed on this tablet
 * camera, and configures that burst's capture requests. In the non-texture path, init sets up the
 * shared LCAFPreviewHolder checker and detectAlgoFromResult caches ISO, lux, gain and face count.
 * detectAlgoFromImage then feeds those values with each frame to the checker and records the scene
 * and EV values. In the texture path, most of these steps return early and takePicture reads the
 * scene, confidence values and EV array from the capture parameters instead. takePicture then
 * fixes the shot count and EV array that addAlgoCaptureKeysToRequest applies per frame.
 */
package com.syteza.camera.capture.algos;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capture.data.HdrCaptureParams;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basepreview.LCAFPreviewHolder;
import com.syteza.camera.lcaf.hdr.HdrParameters;
import com.syteza.camera.lcaf.hdr.HdrTuningUtils;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.util.AndroidContext;

public class TabletArcsoftHDRProcessor extends BaseProcessor {

    private final Log.Tag TAG = new Log.Tag("TabletArcsoftHDRProcessor");
    private static final boolean DEBUG = false;

    /**
     * Tuning looked up by camera id and preview ISO; when its MFNR flag is "1", its frame counts
     * replace the default shot counts.
     */
    private HdrParameters mHDRParameters;
    /**
     * The two confidence values are static and volatile so that other classes can read the latest
     * checker output through the static getters, across instances and threads.
     */
    private volatile static float mFHDRConval = 0f;
    private volatile static float mFLHDRConval = 0f;

    private int mCameraId;
    private OneCamera.Module mCameraModule;

    //是否走HDRChecker算法的标志位
    private boolean ishdrcheckerInit = false;
    private LCAFPreviewHolder mLCAFPreviewHolder;
    /**
     * Lux index, ADRC gain and scene are cached between calls: the first two come from the latest
     * capture result, and the scene comes from the latest frame check or from takePicture.
     */
    private int mLuxValue;
    private float mAdrcGainValue;
    private AlgoType.HDRScene mHdrScene;

    /**
     * Preview ISO is computed on every capture result, including in texture mode, because
     * takePicture also uses it there to look up the HDR tuning.
     */
    private int previewIso = 0;
    private int faceNum = 0;


    /**
     * 适配于平板HDRChecker
     * HDRChecker正常HDR拍摄张数为3
     */
    private static final int[] TABLET_NORMAL_HDR_EVARRAY = {0, -12, 12};
    //其他为2
    private static final int[] TABLET_PORTRAIT_HDR_EVARRAY = {0, -12};

    /**
     * Default burst sizes that match the lengths of the two fixed EV tables; MFNR tuning may
     * overwrite them.
     */
    private int mNormalHDRShotNums = 3;
    private int mPortraitHDRShotNums = 2;


    /**
     * Records the camera id before the texture-mode early return, because getHDRMode and
     * takePicture compare against it in both modes. The checker setup runs only once per
     * init/dinit pair. It marks the camera as front if its id equals the front-main id, and it
     * sizes the EV arrays to 2 for front or 3 for others.
     */
    @Override
    public void init(int cameraId, OneCamera.Module cameraModule) {
        mCameraId = cameraId;
        //支持纹理方式的HDRChecker时不走此路径
        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT))
            return;

        mCameraModule = cameraModule;
        //只初始化一次
        if (!ishdrcheckerInit) {
            //HDRChecker 初始参数
            Common.FeatureControl featureControl = new Common.FeatureControl();
            Common.arcsoftHdrcheckerODMParam hdrcheckerODMParam = new Common.arcsoftHdrcheckerODMParam();
            hdrcheckerODMParam.isFront = (mCameraId == Integer.parseInt(CameraDeviceInfo.getInstance()
                    .getFrontMainId()));
            //不使用纹理
            hdrcheckerODMParam.useTexture = false;
            featureControl.param = hdrcheckerODMParam;
            mLCAFPreviewHolder = LCAFPreviewHolder.getInstance();
            mLCAFPreviewHolder.init(LCAFPreviewHolder.FLAG_HDR, AndroidContext.instance().get()
                    .getApplicationContext(), featureControl);
            //根据是否是前置摄像头初始化拍摄EV值
            if (hdrcheckerODMParam.isFront) {
                mEvArrs = new int[mPortraitHDRShotNums];
                mCaptureEvArrs = new int[mPortraitHDRShotNums];
            } else {
                mEvArrs = new int[mNormalHDRShotNums];
                mCaptureEvArrs = new int[mNormalHDRShotNums];
            }

            ishdrcheckerInit = true;
        }
    }

    /**
     * Releases the checker only if init set it up, so repeated calls or a call in texture mode do
     * nothing; it clears the flag so a later init sets it up again.
     */
    @Override
    public void dinit() {
        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT))
            return;
        if (ishdrcheckerInit) {
            Common.FeatureControl featureControl = new Common.FeatureControl();
            mLCAFPreviewHolder.unInit(LCAFPreviewHolder.FLAG_HDR, featureControl);
            ishdrcheckerInit = false;
        }
    }

    /**
     * ISO is the sensitivity scaled by the post-RAW boost, where 100 means no boost: boost 200
     * with sensitivity 800 gives 200*800/100 = 1600. The HDR verdict returned here comes from
     * mHdrScene, which the previous detectAlgoFromImage call set, not from this result.
     */
    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        previewIso = (int) (CustomKeyHelper.getPostRawSensitivityBoost(result)
                * (int) result.get(CaptureResult.SENSOR_SENSITIVITY) / 100);

        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT))
            return true;
        
        mAdrcGainValue = CustomKeyHelper.getDenoiseGainValue(result);
        mLuxValue = CustomKeyHelper.getLuxValue(result);
        final android.hardware.camera2.params.Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        faceNum = faces != null ? faces.length : 0;
        return mHdrScene != AlgoType.HDRScene.NO_NEED;
    }

    /**
     * Runs the checker on one preview frame; info[0] is the display rotation in degrees. It first
     * pushes orientation, ISO, camera id and face count to the holder. It then rebuilds the EV
     * arrays if MFNR tuning changes the shot count. Finally it maps the checker's scene type to a
     * front or rear HDR scene, or to NO_NEED.
     */
    @Override
    public void detectAlgoFromImage(Image previewFrame, AlgoController.Parameters params, int... info) {
        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT))
            return;

        // Single-element and two-element arrays act as output parameters that renderPreview fills;
        // they start at zero on every call.
        int sceneType[] = new int[1];
        float oDMHdrCheckerConval[] = new float[2];
        AlgoConfig tabletArcHdr = params.tabletArcHdr;
        // Without an HDR setting in the parameters the frame is skipped, and the previous scene
        // and confidence values stay in place.
        if (tabletArcHdr.getParam() == null)
            return;

        OneCamera.HDR mHdrSetting = (OneCamera.HDR) tabletArcHdr.getParam();

        if (ishdrcheckerInit) {
            Common.FeatureControl featureControl = new Common.FeatureControl();
            Common.arcsoftHdrcheckerODMParam hdrcheckerODMParam = new Common.arcsoftHdrcheckerODMParam();
            hdrcheckerODMParam.orientation = getCheckerOrientation(info[0]);
            hdrcheckerODMParam.iso = previewIso;
            hdrcheckerODMParam.cameraId = mCameraId;
            hdrcheckerODMParam.faceNum = faceNum;
            featureControl.param = hdrcheckerODMParam;
            LCAFPreviewHolder.getInstance().setParam(LCAFPreviewHolder.FLAG_HDR, featureControl);

            mHDRParameters = HdrTuningUtils.getHDRParam("" + mCameraId, previewIso);
            //MFNR开启时按配置的帧数重新计算拍摄张数
            if (mHDRParameters != null && mHDRParameters.getHdr_mfnr_enable().equalsIgnoreCase("1")){
                if (mCameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId())){
                    // The MFNR frame counts are summed per burst: two entries for front, three for
                    // others. For example, frames {2,1,...} on the front camera give 3 shots. The
                    // arrays are reallocated so their length matches the new count.
                    mPortraitHDRShotNums = mHDRParameters.getHdr_mfnr_frames()[0] + mHDRParameters.getHdr_mfnr_frames()[1];
                    mEvArrs = new int[mPortraitHDRShotNums];
                    mCaptureEvArrs = new int[mPortraitHDRShotNums];
                }else {
                    mNormalHDRShotNums = mHDRParameters.getHdr_mfnr_frames()[0] + mHDRParameters.getHdr_mfnr_frames()[1] + mHDRParameters.getHdr_mfnr_frames()[2];
                    mEvArrs = new int[mNormalHDRShotNums];
                    mCaptureEvArrs = new int[mNormalHDRShotNums];
                }
            }
        }
        //HDRChecker算法端处理
        Image.Plane[] planes = previewFrame.getPlanes();
        // The first plane carries luma and the third carries the chroma start, and the format is
        // declared NV21. Only the luma row stride is passed, so the layout is assumed to be the
        // same for both planes.
        FrameMetadata frameMeta =
                new FrameMetadata.Builder()
                        .ydata(planes[0].getBuffer())
                        .udata(planes[2].getBuffer())
                        .width(previewFrame.getWidth())
                        .height(previewFrame.getHeight())
                        //plane[0]的行跨度
                        .stride(planes[0].getRowStride())
                        //获取当前场景亮度
                        .luxIndex(mLuxValue)
                        //根据不同旋转角度进行配置
                        .checkerOrientation(getCheckerOrientation(info[0]))
                        .color(Common.FrameColor.NV21)
                        .hdrValue(mHdrSetting.ordinal())
                        .adrcGain(mAdrcGainValue)
                        .hdrModeSupport(getHDRMode())
                        .build();

        //HDR值不为1时才进行预览检测
        if (ishdrcheckerInit && frameMeta.getHdrValue() != 1) {
            // When the HDR setting's ordinal is 1, or the checker is not set up, rendering is
            // skipped. The zeroed outputs then still overwrite the confidence values and decide
            // the scene below.
            LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_HDR, frameMeta, sceneType, mEvArrs, oDMHdrCheckerConval);
        }
        //更新conval供拍照使用
        mFHDRConval = oDMHdrCheckerConval[0];
        mFLHDRConval = oDMHdrCheckerConval[1];

        // The checker reports only one HDR type; the camera then picks the variant, with the front
        // main camera mapped to portrait and all others to normal.
        if (sceneType[0] == AlgoType.HDRScene.NORMAL_HDR.ordinal()) {
            if (mCameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId())) {
                mHdrScene = AlgoType.HDRScene.PORTRAIT_HDR;
            } else {
                mHdrScene = AlgoType.HDRScene.NORMAL_HDR;
            }
        } else {
            mHdrScene = AlgoType.HDRScene.NO_NEED;
        }
    }

    /**
     * 获取Checker支持的HDRMode
     * (0 - NONE; 1 - 后置主摄HDR; 2 - 前置HDR; 3 - 广角HDR; 4 - 夜景HDR)
     */
    private int getHDRMode() {
        // The result is an ordinal, so the enum order must keep the numbering in the comment
        // above. The front camera wins over the night module. Outside night mode, a rear camera
        // that is neither main nor wide yields 0.
        HDRMode hdrMode = HDRMode.NONE;
        int frontCameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId());
        int backMainCameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackMainId());
        int backWideCameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId());

        if (mCameraId == frontCameraId) {
            hdrMode = HDRMode.MAIN_FRONT_HDR;
        } else {
            switch (mCameraModule) {
                case NIGHT:
                    hdrMode = HDRMode.NIGHT_HDR;
                    break;
                default:
                    if (mCameraId == backMainCameraId) {
                        hdrMode = HDRMode.MAIN_BACK_HDR;
                    } else if (mCameraId == backWideCameraId) {
                        hdrMode = HDRMode.WIDE_HDR;
                    }
                    break;
            }
        }

        //都不匹配时为NONE(0)
        return hdrMode.ordinal();
    }

    /**
     * Returns whether the burst is HDR and sets mShotNums to match. In texture mode it takes the
     * confidence values, EV array and scene from the HDR capture parameters and recomputes the
     * MFNR shot counts itself. Otherwise it copies the EV values last detected from preview; the
     * copy fits because both arrays are always allocated together with the same length.
     */
    @Override
    public boolean takePicture(AlgoController.Parameters params) {
        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT)) {
            HdrCaptureParams hdrCaptureParams = (HdrCaptureParams) params.tabletArcHdr.getParam2();
            mFHDRConval = hdrCaptureParams.getHdrConval()[0];
            mFLHDRConval = hdrCaptureParams.getHdrConval()[1];
            mCaptureEvArrs = hdrCaptureParams.getEvArray();

            Log.d(TAG, "[takePicture] previewIso = " + previewIso);
            mHDRParameters = HdrTuningUtils.getHDRParam("" + mCameraId, previewIso);
            //MFNR开启时按配置的帧数重新计算拍摄张数
            if (mHDRParameters != null && mHDRParameters.getHdr_mfnr_enable().equalsIgnoreCase("1")){
                if (mCameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId())){
                    mPortraitHDRShotNums = mHDRParameters.getHdr_mfnr_frames()[0] + mHDRParameters.getHdr_mfnr_frames()[1];
                }else {
                    mNormalHDRShotNums = mHDRParameters.getHdr_mfnr_frames()[0] + mHDRParameters.getHdr_mfnr_frames()[1] + mHDRParameters.getHdr_mfnr_frames()[2];
                }
            }

            if (hdrCaptureParams.getHdrScene()) {
                if (mCameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId())) {
                    mHdrScene = AlgoType.HDRScene.PORTRAIT_HDR;
                    mShotNums = mPortraitHDRShotNums;
                } else {
                    mHdrScene = AlgoType.HDRScene.NORMAL_HDR;
                    mShotNums = mNormalHDRShotNums;
                }
                return true;
            } else {
                // A false scene flag also resets mHdrScene, so getValue and getEvArrs see NO_NEED
                // after a rejected texture-mode capture.
                mHdrScene = AlgoType.HDRScene.NO_NEED;
                return false;
            }
        } else {
            //拍照时将检测得到的EV复制到拍照数组
            if (mHdrScene == AlgoType.HDRScene.NORMAL_HDR) {
                mShotNums = mNormalHDRShotNums;
                for (int index = 0; index < mEvArrs.length; index++)
                    mCaptureEvArrs[index] = mEvArrs[index];
                return true;
            } else if (mHdrScene == AlgoType.HDRScene.PORTRAIT_HDR) {
                mShotNums = mPortraitHDRShotNums;
                for (int index = 0; index < mEvArrs.length; index++)
                    mCaptureEvArrs[index] = mEvArrs[index];
                return true;
            }
        }
        return false;
    }

    public static float getNormalHdrConval() {
        return mFHDRConval;
    }

    public static float getLHdrConval() {
        return mFLHDRConval;
    }


    /**
     * HDR拍照详细流程1
     */
    @Override
    protected int[] getEvArrs() {
        // These are fixed tables, not the detected EVs; any scene other than normal, including
        // NO_NEED, gets the two-entry portrait table.
        if (mHdrScene == AlgoType.HDRScene.NORMAL_HDR) {
            return TABLET_NORMAL_HDR_EVARRAY;
        } else {
            return TABLET_PORTRAIT_HDR_EVARRAY;
        }
    }

    /**
     * HDR拍照详细流程2
     */
    @Override
    public String addAlgoCaptureKeysToRequest(CaptureRequest.Builder builder, int index) {
        // Each burst frame locks AE and AWB and uses standard camera2 values. AE mode 1 is ON and
        // face detection 1 is SIMPLE. Aberration correction 2 and edge mode 2 are HIGH_QUALITY,
        // and noise reduction 1 is FAST. index must be below the length of mCaptureEvArrs.
        builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, 2);
        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, 1);
        builder.set(CaptureRequest.EDGE_MODE, 2);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, 1);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCaptureEvArrs[index]);
        //禁用ZSL
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false);

        Log.d(TAG, "set ODM_TBLENOVO_HDRTB 1");
        // Vendor keys turn on the tablet HDR flag and turn off vendor MFNR for this request.
        CustomKeyHelper.set(builder, LenovoCaptureRequest.ODM_TBLENOVO_HDRTB, 1);
        CustomKeyHelper.set(builder, LenovoCaptureRequest.M10_PLUS_ODM_TBLENOVO_MFNRON, 0);

        // The returned tag names this algorithm for the caller.
        return "arc_hdr_tablet";
    }

    @Override
    public Object getValue() {
        return mHdrScene;
    }

    /**
     * 将旋转角度转换为Checker方向(0/1/2/3)
     *
     * @param rotation 旋转角度
     * @return Checker方向
     */
    public static int getCheckerOrientation(int rotation) {
        // Only exact right angles map to 1 to 3 (90→1, 180→2, 270→3); any other value, such as 0,
        // 45 or -90, gives 0.
        int orientation = 0;
        switch (rotation) {
            case 90:
                orientation = 1;
                break;
            case 180:
                orientation = 2;
                break;
            case 270:
                orientation = 3;
                break;
            default:
                orientation = 0;
                break;
        }
        return orientation;
    }

    private enum HDRMode {
        NONE,
        MAIN_BACK_HDR, //后置主摄
        MAIN_FRONT_HDR, // 前置
        WIDE_HDR, //广角
        NIGHT_HDR, //夜景
    }
}
