/*
 * Chooses one of four 12-frame EV arrays from the sensor gain stored by detectAlgoFromResult and
 * from whether the camera is the back wide one. The array length sets the shot count, and each
 * request applies its frame's compensation. The gain has to be read from a result before
 * takePicture or getShotNums, because getEvArrs depends on it.
 */
package com.syteza.camera.capture.algos;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;
import com.syteza.camera.one.OneCamera;

/**
 * SuperNight 超级夜景：
 * 1.从capture结果中得到增益
 * 2.根据增益和当前镜头选择Ev数组
 * 3.按Ev数组逐帧设置曝光补偿并请求capture
 */
public class SuperNightProcessor extends BaseProcessor {
    /**
     * The arrays share the first four entries and differ only in the eight trailing values (6, 4,
     * 2 or 1). Higher gain selects a smaller positive compensation.
     */
    private static final int[] mEvArray_0 = {-22, -12, -6, 0, 6, 6, 6, 6, 6, 6, 6, 6};
    private static final int[] mEvArray_1 = {-22, -12, -6, 0, 4, 4, 4, 4, 4, 4, 4, 4};
    private static final int[] mEvArray_2 = {-22, -12, -6, 0, 2, 2, 2, 2, 2, 2, 2, 2};
    private static final int[] mEvArray_3 = {-22, -12, -6, 0, 1, 1, 1, 1, 1, 1, 1, 1};

    private static final int SUPER_NIGHT_NORMAL_ALGO = 0;
    private static final int SUPER_NIGHT_WIDE_ALGO = 1;

    private float mGainValue;

    private int mMode = SUPER_NIGHT_NORMAL_ALGO;

    @Override
    public void init(int cameraId, OneCamera.Module mode) {
        // The mode is reset on every init, so only the back wide camera id selects the wide
        // thresholds.
        mMode = SUPER_NIGHT_NORMAL_ALGO;
        if (cameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId())) {
            mMode = SUPER_NIGHT_WIDE_ALGO;
        }
    }

    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        // Always returns true, so every result refreshes the gain and reports the scene as
        // detected.
        mGainValue = CustomKeyHelper.getGainValue(result);

        return true;
    }

    @Override
    public boolean takePicture(AlgoController.Parameters parameters) {
        mEvArrs = getEvArrs();
        if (mEvArrs == null) {
            return false;
        }
        mShotNums = mEvArrs.length;

        return mShotNums > 0;
    }

    @Override
    public int getShotNums() {
        // Fills the array lazily if takePicture has not run. Once cached, it is not recomputed for
        // later gain changes until takePicture runs again. getEvArrs never returns null, so the
        // length read is safe.
        if (mEvArrs == null) {
            mEvArrs = getEvArrs();
        }
        return mEvArrs.length;
    }

    @Override
    protected int[] getEvArrs() {
        int[] evArrs = null;

        switch (mMode) {
            case SUPER_NIGHT_NORMAL_ALGO:
                // For example, a gain of 100 picks mEvArray_1 here, while the wide branch maps the
                // same 100 to mEvArray_3.
                if (mGainValue < 64) {
                    evArrs = mEvArray_0;
                } else if (mGainValue >= 64 && mGainValue < 128) {
                    evArrs = mEvArray_1;
                } else if (mGainValue >= 128 && mGainValue < 192) {
                    evArrs = mEvArray_2;
                } else if (mGainValue >= 192) {
                    evArrs = mEvArray_3;
                }
                break;
            case SUPER_NIGHT_WIDE_ALGO:
                // A wide-camera gain below 1 matches no branch, so evArrs stays null and the
                // fallback below applies.
                if (mGainValue >= 1 && mGainValue < 32) {
                    evArrs = mEvArray_0;
                } else if (mGainValue >= 32 && mGainValue < 64) {
                    evArrs = mEvArray_1;
                } else if (mGainValue >= 64 && mGainValue < 96) {
                    evArrs = mEvArray_2;
                } else if (mGainValue >= 96) {
                    evArrs = mEvArray_3;
                }
                break;
            default:
                break;
        }

        // Falls back to the largest-compensation array whenever no threshold matched.
        return evArrs != null ? evArrs : mEvArray_0;
    }

    @Override
    public String addAlgoCaptureKeysToRequest(
            CaptureRequest.Builder builder, int index) {
        builder.set(CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        // Unlike the other processors, AE stays unlocked here while AWB is locked.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.EDGE_MODE, CameraMetadata.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        // Also disables ADRC and selects tuning feature mode 2.
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, (byte) 1);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_ADRC_DISABLE_KEY, true);
        CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 2);

        // Indexes outside the array skip the compensation key.
        if (index >= 0 && index < mEvArrs.length) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEvArrs[index]);
        }
        return "SN";
    }
}
