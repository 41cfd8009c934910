/*
 * Reads the HDR scene, per-frame EV list and frame count that the camera reports in a capture
 * result, decides whether a multi-frame HDR capture applies, and then fills in the request for
 * each frame of that capture. detectAlgoFromResult must run first, because it fills the shared
 * fields that the request builder, getShotNums and getValue later read. The request builder is
 * called with a shot index, takes that frame's EV step from the array, locks exposure and white
 * balance, and sets vendor keys. It also records a preview restore delay, and
 * getRestorePreviewInterval turns that delay into a result only on low-memory devices.
 */
package com.syteza.camera.capture.algos.pandora

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult

import com.syteza.camera.app.AppFeatures
import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.capture.algos.BaseProcessor
import com.syteza.camera.capture.data.AlgoType
import com.syteza.camera.capturekeys.CustomKeyHelper
import com.syteza.camera.capturekeys.HLabCaptureRequest
import com.syteza.camera.capturekeys.LenovoCaptureRequest
import com.syteza.camera.capturekeys.PandoraCaptureRequest
import com.syteza.camera.capturekeys.PandoraCaptureResult
import com.syteza.camera.capturekeys.QCamera3CaptureRequest
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.one.OneCamera

import java.util.Optional

class PandoraTabletArcsoftHDRProcessor : BaseProcessor() {
    /**
     * Scene chosen by the last detectAlgoFromResult call; NO_NEED means the HDR path is off.
     */
    var mHdrScene: AlgoType.HDRScene? = null
    /**
     * EV compensation per frame, indexed by shot number and shared by request building,
     * getShotNums and convertExposureValue.
     */
    var mEVArrs: IntArray? = null
    /**
     * Frame count reported by the camera, or 0 when reading the result failed.
     */
    var mPandoraMFNum = 0
    /**
     * Set while building requests at 33 per frame and read back by getRestorePreviewInterval.
     */
    var mRestorePreviewInterval: Long = 0

    override fun detectAlgoFromResult(result: TotalCaptureResult): Boolean {
        // Start from NO_NEED so that any failed read below leaves HDR off.
        mHdrScene = AlgoType.HDRScene.NO_NEED

        try {
            val scene: Int? = CustomKeyHelper.get(result, PandoraCaptureResult.PANDORA_HDR_INFO_SCENCE_KEY)
            if (scene != null) {
                // An index outside the enum's range throws here. The catch below then skips the
                // remaining reads, so mEVArrs keeps its value from the previous result and the
                // catch clears mPandoraMFNum.
                mHdrScene = AlgoType.HDRScene.values()[scene]
            }
            mEVArrs = CustomKeyHelper.get(result, PandoraCaptureResult.PANDORA_HDR_INFO_EV_VALUES)
            if (AlgorithmDebugHelper.isAlgoLogDebugEnabled()) {
                if (mEVArrs == null) {
                    Log.i(TAG, "mEvArray get null")
                } else {
                    Log.i(TAG, "mEvArray get:${mEVArrs.contentToString()}")
                }
            }
            // A missing shot count also throws here, and the catch then clears mPandoraMFNum.
            mPandoraMFNum = CustomKeyHelper.get(
                result,
                PandoraCaptureResult.PANDORA_HDR_INFO_SHOT_NUM
            )!!
        } catch (e: Exception) {
            // A zero count makes the check below turn HDR off.
            mPandoraMFNum = 0
        }

        // HDR is only kept when at least two frames are planned and the EV list is non-empty. A
        // null list also clears the scene.
        if (mEVArrs == null || mEVArrs!!.isEmpty() || mPandoraMFNum <= 1) {
            mHdrScene = AlgoType.HDRScene.NO_NEED
        }

        // A debug switch can force HDR off whatever the camera reported.
        if (AlgorithmDebugHelper.isHdrOnDisabled()) {
            mHdrScene = AlgoType.HDRScene.NO_NEED
        }

        // When live photos are on, HDR is turned off; an unset preference counts as "off".
        val liveOn = CameraServicesImpl.instance().settingsManager.getString(
            "default_scope",
            "pref_live_photos_key",
            "off"
        )

        if ("on" == liveOn) {
            mHdrScene = AlgoType.HDRScene.NO_NEED
        }


        if (AlgorithmDebugHelper.isAlgoLogDebugEnabled()) {
            Log.i(TAG, "mEvArray get scene:$mHdrScene")
        }

        return mHdrScene != AlgoType.HDRScene.NO_NEED
    }

    /**
     * Sets the checker switch to 1 and passes the ordinal of the requested HDR state from params.
     */
    override fun addBaselineCaptureKeysToRequest(
        builder: CaptureRequest.Builder,
        params: OneCamera.Parameters
    ) {
        CustomKeyHelper.set(
            builder, PandoraCaptureRequest.PANDORA_TABLET_ARCSOFT_HDR_CHECKER_SWITCHER, 1
        )

        CustomKeyHelper.set(
            builder, PandoraCaptureRequest.PANDORA_HDR_STATE, params.hdr.ordinal
        )

    }

    override fun addAlgoCaptureKeysToRequest(
        builder: CaptureRequest.Builder, shot: Int
    ): String {
        // Needs mEVArrs to be non-null and shot below its size, otherwise this throws. For
        // example, with EVs {-6, 0, 6}, shot 1 gets compensation 0.
        builder.set(
            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEVArrs!![shot]
        )
        // Mode 1 is CONTROL_AE_MODE_ON; the AE and AWB locks are meant to keep frames apart only
        // by their EV step.
        builder.set(
            CaptureRequest.CONTROL_AE_MODE, 1
        )
        builder.set(
            CaptureRequest.CONTROL_AE_LOCK, true
        )
        builder.set(
            CaptureRequest.CONTROL_AWB_LOCK, true
        )
        // On IS_TITANS the AE lock is undone, so it only holds on other devices.
        if (ApiHelper.IS_TITANS){
            builder.set(CaptureRequest.CONTROL_AE_LOCK, false)
        }

        // Titans requests are marked as still capture; other devices get ZSL off here, and nothing
        // later turns it back on.
        if (ApiHelper.IS_TITANS){
            builder.set(
                CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE
            )
        }else {
            builder.set(
                CaptureRequest.CONTROL_ENABLE_ZSL,false
            )
        }

        CustomKeyHelper.setHLabTag(
            builder,
            HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_NIE_MODE,
            0.toByte()
        )
        builder.set(
            CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
            CameraCharacteristics.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY
        )

        builder.set(
            CaptureRequest.STATISTICS_FACE_DETECT_MODE,
            CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
        )
        builder.set(
            CaptureRequest.EDGE_MODE,
            CaptureRequest.EDGE_MODE_HIGH_QUALITY
        )

        builder.set(
            CaptureRequest.NOISE_REDUCTION_MODE,
            CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY
        )

        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_EARLY_PCR_KEY, 1.toByte())
        // Only a frame whose EV is 0 gets feature mode 3 and, on Titans, MFNR mode 1 with ZSL on.
        // Frames with any other EV get mode 0 and, on Titans, MFNR and ZSL off.
        if (mEVArrs!![shot] == 0){
            //enable
            Log.i(TAG, "hdr mfnr tag:3")
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY, 3)
            if (ApiHelper.IS_TITANS){
                CustomKeyHelper.setHLabTag(
                    builder,
                    HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_MFNR_MODE,
                    1.toByte()
                )
                builder.set(
                    CaptureRequest.CONTROL_ENABLE_ZSL, true
                )
            }
        }else{
            Log.i(TAG, "hdr mfnr tag:0")
            //disable
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY, 0)
            if (ApiHelper.IS_TITANS) {
                CustomKeyHelper.setHLabTag(
                    builder,
                    HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_MFNR_MODE,
                    0.toByte()
                )
                builder.set(
                    CaptureRequest.CONTROL_ENABLE_ZSL, false
                )
            }
        }

        // The scene picks both the vendor switcher and the tuning select value. Any other scene,
        // including null, sets neither.
        when (mHdrScene) {
            AlgoType.HDRScene.NORMAL_HDR -> {
                CustomKeyHelper.set(
                    builder, PandoraCaptureRequest.PANDORA_TABLET_ARCSOFT_HDR_SWITCHER, 1
                )

                CustomKeyHelper.set(
                    builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 0x80
                )
            }

            AlgoType.HDRScene.PORTRAIT_HDR -> {
                CustomKeyHelper.set(
                    builder, PandoraCaptureRequest.PANDORA_TABLET_ARCSOFT_HDR_PORTRAIT_SWITCHER, 1
                )
                CustomKeyHelper.set(
                    builder, LenovoCaptureRequest.LENOVO_TUNING_FEATURE_MODE_SELECT_KEY, 0x200
                )
            }

            else -> {}
        }

        // Every frame's request carries the full shot count and the full EV array, not just its
        // own value.
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_SHOT_NUM, mPandoraMFNum)
        // For example, 3 frames give 99.
        mRestorePreviewInterval = mPandoraMFNum * 33L
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_EV_VALUES, mEVArrs)
        Log.d(
            TAG,
            "shot num:$mPandoraMFNum,ev:${mEVArrs.contentToString()}"
        )

        // Returns a fixed tag for this algorithm.
        return "pandora_arc_hdr"
    }

    /**
     * The count is the EV array's length, not mPandoraMFNum. A null array is logged and then
     * throws.
     */
    override fun getShotNums(): Int {
        if (mEVArrs == null) Log.i(TAG, "getShotNums mEvArray get null")
        return mEVArrs!!.size
    }

    override fun getValue(): AlgoType.HDRScene? {
        return mHdrScene
    }

    override fun isPandora(): Boolean {
        return true
    }

    /**
     * On low-memory devices, 264 is added because saveLastPicture is true. For example, 3 frames
     * give 99 + 264 = 363; other devices get 0.
     */
    override fun getRestorePreviewInterval(): Long {
        return if (AppFeatures.supported(AppFeatures.Feature.LOW_MEMORY)) {
            if (saveLastPicture()) {
                mRestorePreviewInterval + 264
            } else {
                mRestorePreviewInterval
            }
        } else {
            0
        }
    }

    override fun saveLastPicture(): Boolean {
        return true
    }

    /**
     * Adds the builder's current EV compensation to each of the first mPandoraMFNum entries of
     * mEVArrs, in place, clamped to [-22, 16]. For example, 10 with +8 becomes 16, and -20 with -4
     * becomes -22. Because the shared array is changed, a second call would add the compensation
     * again.
     */
    private fun convertExposureValue(
        builder: CaptureRequest.Builder
    ) {
        val min = -22
        val max = 16
        // A missing compensation value counts as 0.
        var exposureValue =
            Optional.ofNullable(builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
                .orElse(0)
        if (mEVArrs != null) {
            for (i in mEVArrs!!.indices) {
                if (i >= mPandoraMFNum) {
                    break
                }

                if (mEVArrs!![i] + exposureValue > max) {
                    mEVArrs!![i] = max
                } else if (mEVArrs!![i] + exposureValue < min) {
                    mEVArrs!![i] = min
                } else {
                    mEVArrs!![i] = mEVArrs!![i] + exposureValue
                }
            }
        }
    }

    /**
     * The bounds here match the local min and max used in convertExposureValue.
     */
    companion object {
        @JvmField
        val TAG = Log.Tag("PandoraTabletArcsoftHDRProcessor")
        const val MIN_EXPOSURE_COMPENSATION = -22
        const val MAX_EXPOSURE_COMPENSATION = 16
    }
}
