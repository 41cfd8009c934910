/*
 * Follows the same detect-then-configure flow as the Arcsoft processor, but for the Morpho HDR
 * path. detectAlgoFromResult stores the scene, EV array and frame count, and
 * addAlgoCaptureKeysToRequest writes them, with clamped compensation, into each request. Because
 * saveLastPicture is always true, every capture is two shots. The detected scene only decides
 * whether this path runs at all, not which keys are set.
 */
package com.syteza.camera.capture.algos.pandora

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.capture.algos.BaseProcessor
import com.syteza.camera.capture.data.AlgoType.HDRScene
import com.syteza.camera.capturekeys.CustomKeyHelper
import com.syteza.camera.capturekeys.LenovoCaptureRequest
import com.syteza.camera.capturekeys.PandoraCaptureRequest
import com.syteza.camera.capturekeys.PandoraCaptureResult
import com.syteza.camera.capturekeys.QCamera3CaptureRequest
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.one.OneCamera

class PandoraMorphoHDRProcessor : BaseProcessor() {

    var mHdrScene: HDRScene? = null
    var mEVArrs: IntArray? = null
    var mPandoraMFNum: Int = 0
    var mRestorePreviewInterval:Long = 0

    override fun detectAlgoFromResult(result: TotalCaptureResult): Boolean {
        mHdrScene = HDRScene.NO_NEED
        try {
            // An index outside HDRScene throws, leaving the scene NO_NEED. The EV array and frame
            // count then keep their values from the previous call.
            CustomKeyHelper.get<Int>(result, PandoraCaptureResult.PANDORA_HDR_INFO_SCENCE_KEY)
                ?.let { mHdrScene = HDRScene.values()[it] }

            mEVArrs = CustomKeyHelper.get(result, PandoraCaptureResult.PANDORA_HDR_INFO_EV_VALUES)

            // When the key is absent the cast throws, and the error is logged below.
            mPandoraMFNum = CustomKeyHelper.get(result, PandoraCaptureResult.PANDORA_HDR_INFO_SHOT_NUM) as Int

        } catch (e: Exception) {
            Log.e(TAG,e.message)
        }

        // A missing EV array does not clear the scene; only an empty array or a frame count of 1
        // or less does.
        if (mEVArrs != null && (mEVArrs!!.isEmpty() || mPandoraMFNum <= 1)) {
            mHdrScene = HDRScene.NO_NEED
        }
        // This path checks the Morpho debug switch and has no live-photo check.
        if (AlgorithmDebugHelper.isMorphoIrDisabled()) {
            mHdrScene = HDRScene.NO_NEED
        }
        return mHdrScene != HDRScene.NO_NEED
    }

    override fun addBaselineCaptureKeysToRequest(builder: CaptureRequest.Builder, params: OneCamera.Parameters) {
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_HDR_CHECKER_SWITCHER, 1)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_STATE, params.hdr.ordinal)
        // The Morpho vendor keys are set before the base class adds its own baseline keys.
        super.addBaselineCaptureKeysToRequest(builder, params)
    }

    override fun addAlgoCaptureKeysToRequest(builder: CaptureRequest.Builder, shot: Int): String? {
        // This copy is restored at the end because convertExposureValue changes mEVArrs in place;
        // without it, compensation would build up across shots.
        val baseEVArrs = mEVArrs?.copyOf()
        convertExposureValue(builder)
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        // AE is locked here, whereas the Arcsoft processor leaves it unlocked.
        builder.set(CaptureRequest.CONTROL_AE_LOCK,true)
        builder.set(CaptureRequest.CONTROL_AWB_LOCK,true)
        builder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY)
        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE)
        builder.set(CaptureRequest.EDGE_MODE,CaptureRequest.EDGE_MODE_HIGH_QUALITY)
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE,CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, 1.toByte())

        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_HDR_SWITCHER, 1)

        Log.d(TAG, "hdr shot : $shot")
        // getShotNums is always 2, so shot 1 gets the final-frame keys and shot 0 gets tuning
        // 0x10, feature mode 4 and status 0.
        if(saveLastPicture() && shot == getShotNums()-1){
            //last one
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 1)
            // Feature mode is 3 for non-YUV captures and 2 for YUV captures.
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY, if(!mIsYUVCapture) 3 else 2)
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_STATUS_VALUE, 1)
        }else{
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 0x10)
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY, 4)
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_STATUS_VALUE, 0)
        }
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_SHOT_NUM, mPandoraMFNum)
        // For example, 6 frames give 198, which getRestorePreviewInterval reads.
        mRestorePreviewInterval = mPandoraMFNum * 33L
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_EV_VALUES, mEVArrs)

        Log.d(TAG, "shot num:$mPandoraMFNum,ev:${mEVArrs.contentToString()}")
        mEVArrs = baseEVArrs
        return "pandora_morpho_hdr"
    }

    /**
     * Offsets the first mPandoraMFNum EV entries by the request's compensation and clamps the
     * result to -22 to 16. For example, 10 plus compensation 8 gives 18, which becomes 16.
     */
    private fun convertExposureValue(builder: CaptureRequest.Builder) {
        val evCompensation = builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) ?: 0
        mEVArrs?.forEachIndexed { index, evValue ->
            if(index < mPandoraMFNum){
                var result = evValue
                result += evCompensation
                result = when {
                    result > MAX_EXPOSURE_COMPENSATION -> MAX_EXPOSURE_COMPENSATION
                    result < MIN_EXPOSURE_COMPENSATION -> MIN_EXPOSURE_COMPENSATION
                    else -> result
                }
                mEVArrs?.set(index, result)
            }
        }
    }

    override fun getValue():HDRScene?{
        return mHdrScene
    }

    override fun getShotNums():Int{
        // saveLastPicture is always true, so this always returns 2.
        return if(saveLastPicture()) 2 else 1
    }

    override fun getRestorePreviewInterval():Long{
        // With LOW_MEMORY the extra 264 is always added, so 6 frames give 198 + 264 = 462; without
        // it the result is 0.
        return if(AppFeatures.supported(AppFeatures.Feature.LOW_MEMORY)) if(saveLastPicture()) mRestorePreviewInterval + 33 * 8  else mRestorePreviewInterval else 0
    }

    override fun isPandora():Boolean{
        return true
    }

    override fun saveLastPicture():Boolean{
        // Always true, so every capture takes two shots and the last one is handled separately.
        return true
    }

    companion object {
        @JvmField
        val TAG = Log.Tag("PandoraMorphoHDRProcessor")
        /**
         * Bounds for the clamp in convertExposureValue.
         */
        const val MAX_EXPOSURE_COMPENSATION = 16
        const val MIN_EXPOSURE_COMPENSATION = -22
    }
}
