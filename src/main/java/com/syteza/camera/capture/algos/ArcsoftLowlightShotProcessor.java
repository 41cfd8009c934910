/*
 * Enables a fixed 4-frame low-light burst when the effective sensor sensitivity reaches 200. The
 * decision comes only from capture results; every frame gets the same request keys whatever its
 * index, with AE and AWB locked, ZSL on, and the vendor multi-frame noise reduction key on and the
 * HDR key off.
 */
package com.syteza.camera.capture.algos;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;

public class ArcsoftLowlightShotProcessor extends BaseProcessor {

    private static final int ARCSOFT_LOWLIGHT_SHOT_NUM = 4;

    /**
     * Left empty, so images play no part in this decision.
     */
    @Override
    public void detectAlgoFromImage(Image image, AlgoController.Parameters parameters, int... data) {

    }

    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        // Results without a sensitivity value never trigger the low-light shot.
        if (sensitivity == null) {
            return false;
        }
        // Boost is in hundredths (100 = no boost), so this is the effective sensitivity. Example:
        // boost 150 and ISO 140 gives 210, which qualifies. Boost 100 and ISO 199 gives 199, which
        // does not. A result without the boost counts as no boost.
        final int total = CustomKeyHelper.getPostRawSensitivityBoost(result) * sensitivity / 100;
        // Integer division truncates: boost 133 with ISO 150 gives 19950 / 100 = 199, just below
        // the threshold.
        return total >= 200;
    }

    @Override
    public boolean takePicture(AlgoController.Parameters parameters) {
        // The burst length is fixed; the parameters are ignored.
        mShotNums = ARCSOFT_LOWLIGHT_SHOT_NUM;
        return true;
    }

    @Override
    public String addAlgoCaptureKeysToRequest(CaptureRequest.Builder builder, int index) {
        // The frame index is ignored, so every frame in the burst carries identical keys.
        builder.set(CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, true);
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_FAST);
        CustomKeyHelper.set(builder, LenovoCaptureRequest.M10_PLUS_ODM_TBLENOVO_MFNRON, 1);
        CustomKeyHelper.set(builder, LenovoCaptureRequest.ODM_TBLENOVO_HDRTB, 0);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, (byte) 1);
        return "LLS";
    }
}
