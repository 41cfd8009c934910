/*
 * Decides from preview frames whether an HDR burst is needed and, if so, builds the per-shot
 * capture requests. detectAlgoFromResult stores lux, ISO, exposure time, a gain value and faces
 * from each capture result. detectAlgoFromImage feeds these stored values and an NV21 frame into a
 * MorphoHdrChecker, which it creates on first use, and records the resulting scene. takePicture
 * asks the checker for the EV list, whose length sets the shot count. addAlgoCaptureKeysToRequest
 * then applies one EV per shot index, but only while the stored scene is NORMAL_HDR.
 */
package com.syteza.camera.capture.algos;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.lcaf.morphohdrchecker.MorphoHdrChecker;
import com.syteza.camera.one.OneCamera;

/**
 * 用于处理MorphoHDR场景的Processor
 */
public class MorphoHDRProcessor extends BaseProcessor {

    private AlgoType.HDRScene mHDRScene;
    private Face[] mFaces;
    private MorphoHdrChecker mMorphoHdrChecker;
    private AlgoConfig mHdrEntity;
    private boolean mIsFrontCamera;
    private int mLuxValue;
    private int mLastISO;
    private long mExposureTime;
    private float mAdrcGainValue;

    @Override
    public void init(int cameraId, OneCamera.Module module) {
        // Integer.parseInt throws NumberFormatException if the front camera id is not numeric. The
        // flag is passed to the checker when it is created.
        mIsFrontCamera = cameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId());
    }

    @Override
    public void dinit() {
        // Setting the field to null makes the next detectAlgoFromImage build a new checker sized
        // to that frame.
        if (mMorphoHdrChecker != null) {
            mMorphoHdrChecker.dinit();
            mMorphoHdrChecker = null;
        }
    }

    @Override
    public Face[] getFaces() {
        // An empty face array is reported as null, the same as no faces.
        if (mFaces != null && mFaces.length > 0) {
            return mFaces;
        }
        return null;
    }

    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        /**
         * 从result中获取adrc值、亮度、ISO、曝光时间和人脸信息，用于HDR检测
         */
        mAdrcGainValue = CustomKeyHelper.getDenoiseGainValue(result);
        // These cached values are only used by the next detectAlgoFromImage call, so a result must
        // arrive before its frame for the metadata to match.
        mLuxValue = CustomKeyHelper.getLuxValue(result);
        mLastISO = CustomKeyHelper.getISO(result);
        mExposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        mFaces = result.get(CaptureResult.STATISTICS_FACES);

        // The answer comes from the scene set by the most recent image check, not from anything
        // read out of this result.
        return mHDRScene != AlgoType.HDRScene.NO_NEED;
    }

    /**
     * Returns an empty string when no frame has been checked yet or after dinit.
     */
    public String getHdrOriginEV() {
        return mMorphoHdrChecker != null ? mMorphoHdrChecker.getHdrOriginEV() : "";
    }

    @Override
    public void detectAlgoFromImage(Image image, AlgoController.Parameters parameters, int... params) {
        mHdrEntity = parameters.morphoHdr;
        // The checker is initialised once, with the first frame's size. Later frames reuse it even
        // if their size differs.
        if (mMorphoHdrChecker == null) {
            mMorphoHdrChecker = new MorphoHdrChecker();
            mMorphoHdrChecker.init(image.getWidth(), image.getHeight(), Common.FrameColor.NV21, mIsFrontCamera);
            mMorphoHdrChecker.setParam();
        }

        OneCamera.HDR value = (OneCamera.HDR) mHdrEntity.getParam();
        // If no HDR value is set, the method returns without changing the previous scene decision.
        if (value == null) {
            return;
        }

        Image.Plane[] planes = image.getPlanes();
        // The Y data comes from plane 0 and the chroma data from plane 2, and the stride is plane
        // 0's row stride. The face count is 0 when there are no faces.
        FrameMetadata metadata = new FrameMetadata.Builder()
                .ydata(planes[0].getBuffer())
                .udata(planes[2].getBuffer())
                .width(image.getWidth())
                .height(image.getHeight())
                .stride(planes[0].getRowStride())
                .luxIndex(mLuxValue)
                .exposeTime(mExposureTime)
                .setFaceNum(mFaces != null ? mFaces.length : 0)
                .color(Common.FrameColor.NV21)
                .hdrValue(value.ordinal())
                .adrcGain(mAdrcGainValue)//传进去一个adrc Gain值
                .iso(mLastISO)
                .build();
        mMorphoHdrChecker.process(metadata);

        // The checker reports an int that is compared with the enum ordinal. Any value other than
        // NORMAL_HDR's ordinal maps to NO_NEED.
        if (mMorphoHdrChecker.getHdrScene() == AlgoType.HDRScene.NORMAL_HDR.ordinal()) {
            mHDRScene = AlgoType.HDRScene.NORMAL_HDR;
        } else {
            mHDRScene = AlgoType.HDRScene.NO_NEED;
        }
    }

    @Override
    public boolean takePicture(AlgoController.Parameters parameters) {
        mEvArrs = getEvArrs();
        if (mEvArrs == null) {
            return false;
        }
        // The shot count equals the EV list length. For example, {-6, 0, 6} gives 3 shots, and an
        // empty list makes takePicture return false.
        mShotNums = mEvArrs.length;

        return mShotNums > 0;
    }

    @Override
    public int getExifId() {//返回EV数组中曝光值为0的帧的ID，没有时返回0
        // For example, {-12, -6, 0, 6} returns 1... no: it returns 2, the index of the 0 entry.
        if (mEvArrs != null && mEvArrs.length > 0) {
            for (int i = 0; i < mEvArrs.length; i++) {
                if (mEvArrs[i] == 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object getValue() {
        return mHDRScene;
    }

    @Override
    protected int[] getEvArrs() {
        int[] evArrs = null;
        // Returns null while no checker exists, and takePicture then returns false.
        LCAFManager lcafManager = CameraServicesImpl.instance().getLCAFManager();
        if (mMorphoHdrChecker != null) {
            evArrs = mMorphoHdrChecker.getHdrEV(lcafManager);
        }
        return evArrs;
    }

    @Override
    public String addAlgoCaptureKeysToRequest(
            CaptureRequest.Builder builder, int index) {
        // The builder is left untouched and only the tag is returned.
        if (mMorphoHdrChecker == null || mHDRScene != AlgoType.HDRScene.NORMAL_HDR) {
            return "morpho_hdr_null";
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // AE and AWB are locked across the burst, so the exposure compensation set below is the
        // only per-frame exposure change.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE,
                CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        //加QCamera tag
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, (byte) 1);
        CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 16);
        // The EV-0 frame gets feature mode 3, or 2 when mIsYUVCapture is set. Every other frame
        // gets 0.
        CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY, mEvArrs[index] == 0 ?
                (!mIsYUVCapture ? 3 : 2) :
                0);

        // Out-of-range indexes skip the compensation key, leaving the builder's existing value.
        if (index >= 0 && index < mEvArrs.length) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEvArrs[index]);
        }
        return "morpho_hdr";
    }
}
