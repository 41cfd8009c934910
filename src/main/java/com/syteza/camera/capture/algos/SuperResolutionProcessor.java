/*
 * Requests a fixed burst of eight frames that share one setup. The crop region is taken from the
 * parameters when a frame is checked, and each request locks AE and AWB, selects high-quality
 * processing and applies that crop.
 */
package com.syteza.camera.capture.algos;

import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;

/**
 * 用于处理Super Resolution场景的Processor
 */
public class SuperResolutionProcessor extends BaseProcessor {

    private static final int SUPER_RESOULUTION_SHOT_NUM = 8;

    private Rect mMorphoSrCropRegions;

    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        // Always reports the scene as detected.
        return true;
    }

    @Override
    public void detectAlgoFromImage(Image image, AlgoController.Parameters parameters, int... params) {
        // The cast assumes the superResolution parameter holds a Rect. The stored region is reused
        // by every later request until the next image check replaces it.
        mMorphoSrCropRegions = (Rect) parameters.superResolution.getParam();
    }

    @Override
    public boolean takePicture(AlgoController.Parameters parameters) {
        mShotNums = SUPER_RESOULUTION_SHOT_NUM;
        return true;
    }

    @Override
    public String addAlgoCaptureKeysToRequest(CaptureRequest.Builder builder, int index) {
        builder.set(CaptureRequest.CONTROL_AE_MODE,
                CameraMetadata.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO);
        // Uses whatever region the last image check stored, so detectAlgoFromImage must run before
        // the burst.
        builder.set(CaptureRequest.SCALER_CROP_REGION, mMorphoSrCropRegions);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.EDGE_MODE, CameraMetadata.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE,
                CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, (byte) 1);
        // No exposure compensation is set, so all eight frames use the same exposure settings.
        CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY,
                64);
        return "SR";
    }
}
