/*
 * Configures a multi-frame super-resolution capture through Pandora keys and standard camera2
 * controls. addBaselineCaptureKeysToRequest stores the preview crop region, and
 * addAlgoCaptureKeysToRequest later applies it, so the baseline call has to come first. The
 * algorithm request enables the super-resolution switcher, zero-shutter-lag capture, AE/AWB lock
 * and high-quality processing. It also asks for PANDORA_MF_NUMS frames, each with the same
 * exposure compensation. Since saveLastPicture always returns true, the shot count is
 * PANDORA_MF_NUMS, and every capture result is accepted.
 */
package com.syteza.camera.capture.algos.pandora

import android.graphics.Rect
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.capture.algos.BaseProcessor
import com.syteza.camera.capturekeys.CustomKeyHelper
import com.syteza.camera.capturekeys.HLabCaptureRequest
import com.syteza.camera.capturekeys.LenovoCaptureRequest
import com.syteza.camera.capturekeys.PandoraCaptureRequest
import com.syteza.camera.capturekeys.QCamera3CaptureRequest
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.one.OneCamera
import java.util.Arrays

class PandoraSuperResolutionProcessor : BaseProcessor() {

    override fun isPandora(): Boolean {
        return true
    }

    override fun getShotLimit(): Int {
        return 3
    }

    /**
     * Null until addBaselineCaptureKeysToRequest runs; after that it holds the crop region passed
     * in through the parameters.
     */
    private var mMorphoSrCropRegions: Rect? = null

    override fun addBaselineCaptureKeysToRequest(builder: CaptureRequest.Builder,
                                                 params: OneCamera.Parameters) {
        // Keep the preview crop region for the capture requests.
        mMorphoSrCropRegions = params.cropRegion
    }

    /**
     * Returns the "pandora_sr" tag for the request. Keys are written in order, so a later set on
     * the same key wins.
     */
    override fun addAlgoCaptureKeysToRequest(builder: CaptureRequest.Builder,
                                             shot: Int): String {
        if (AppFeatures.supported(
                        AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_TABLET_SUPER_RESOLUTION_SWITCHER, 1)
        } else {
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_SUPER_RESOLUTION_SWITCHER, 1)
        }
        // saveLastPicture is fixed to true in this class, so the feature mode is 0 and the MFNR
        // tag is 0. The 4 and 1 alternatives are not reached here.
        CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY,
                if (saveLastPicture()) 0 else 4)
        CustomKeyHelper.setHLabTag(builder, HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_MFNR_MODE,
                if (saveLastPicture()) 0.toByte() else 1.toByte())
        CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 0x40)
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, 1.toByte())
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, true)
        // IS_TITANS devices get the still-capture intent, and all others the zero-shutter-lag
        // intent.
        if (ApiHelper.IS_TITANS) {
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CameraMetadata.CONTROL_CAPTURE_INTENT_STILL_CAPTURE)
        } else {
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CameraMetadata.CONTROL_CAPTURE_INTENT_ZERO_SHUTTER_LAG)
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON)
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO)
        // Reuses the crop region saved by addBaselineCaptureKeysToRequest, so the capture framing
        // matches the preview zoom.
        builder.set(CaptureRequest.SCALER_CROP_REGION, mMorphoSrCropRegions)
        // Locking AE and AWB keeps exposure and white balance fixed across the burst frames.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true)
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true)
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY)
        builder.set(CaptureRequest.EDGE_MODE, CameraMetadata.EDGE_MODE_HIGH_QUALITY)
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE,
                CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY)
        CustomKeyHelper.setHLabTag(builder, HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_NIE_MODE, 0.toByte())
        // The shot count and the EV array length both come from PANDORA_MF_NUMS, so the two always
        // agree.
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_SHOT_NUM,
                PANDORA_MF_NUMS)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_EV_VALUES,
                convertExposureValue(builder))
        Log.d(TAG, "ev:" + Arrays.toString(convertExposureValue(builder)))
        return "pandora_sr"
    }

    /**
     * Copies the builder's current exposure compensation into every slot; for example,
     * compensation 2 gives eight 2s. When compensation is unset, every slot is 0. The result
     * depends on what was already set on the builder, so it must run after compensation is
     * applied.
     */
    private fun convertExposureValue(builder: CaptureRequest.Builder): IntArray {
        val exposureValue = builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) ?: 0
        val evExsposureValues = IntArray(PANDORA_MF_NUMS)
        for (i in 0 until PANDORA_MF_NUMS) {
            evExsposureValues[i] = exposureValue
        }
        return evExsposureValues
    }

    /**
     * Accepts every capture result as coming from this algorithm.
     */
    override fun detectAlgoFromResult(result: TotalCaptureResult): Boolean {
        return true
    }

    /**
     * With saveLastPicture always true, this returns PANDORA_MF_NUMS, that is 8.
     */
    override fun getShotNums(): Int {
        return if (saveLastPicture()) PANDORA_MF_NUMS else 1
    }

    override fun saveLastPicture(): Boolean {
        return true
    }

    companion object {
        @JvmField
        val TAG =
                Log.Tag("PandoraSuperResolutionProcessor")

        /**
         * The burst length, used for both the frame-count key and the size of the EV array.
         */
        const val PANDORA_MF_NUMS = 8
    }
}
