/*
 * Drives a native multi-frame image refiner through a handle kept in mNative. initialize creates
 * the handle once and sets up a burst of num frames, and setParam builds a MorphoIrParam according
 * to the mode and pushes it to the native side. doProcessFrame is then called once per frame: each
 * frame is queued under its index, and the frame that completes the count starts the native
 * processImage run. initStatus gates every step, so nothing reaches the native side unless the
 * last initialization returned 0, and deinit finalizes the object and clears the handle, state and
 * counters.
 */
package com.syteza.camera.lcaf.morphoimagerefiner

import android.content.Context

import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata

import java.nio.ByteBuffer

class MorphoImageRefiner constructor(context: Context) {
    private val TAG = Log.Tag("MorphoImageRefiner")
    /**
     * Native handle; 0 means none exists yet, and initialize and the guards in the other methods
     * test for that value.
     */
    private var mNative: Long = 0
    /**
     * Mode numbers for the mode passed to initialize; setParam branches only on PHOTO_SOLID and
     * IMAGE_REFINER.
     */
    private var MORPHO_IMAGE_REFINER_MODE_NONE: Int = 0
    private val MORPHO_IMAGE_REFINER_MODE_PHOTO_SOLID: Int = 1
    private val MORPHO_IMAGE_REFINER_MODE_HDR_AUTO: Int = 2
    private val MORPHO_IMAGE_REFINER_MODE_HDR_MANUAL: Int = 3
    private val MORPHO_IMAGE_REFINER_MODE_IMAGE_REFINER: Int = 4
    /**
     * Result of the last native setParam call, cleared by deinit.
     */
    private var setParameterStatus: Int = 0
    private var snapNum = 0
    private var iso: Int = 0
    /**
     * Set to snapNum - 1 by initialize, for example 2 for a three-frame burst, and returned by
     * getCurrentOutputIndex.
     */
    private var outIndex: Int = 0
    private var iRmode: Int = 0
    private var irParam: MorphoIrParam = MorphoIrParam()
    /**
     * Index of the next frame handed to prepSnapShot within the current burst.
     */
    private var currentSnapshotNum = 0
    /**
     * Frames expected for the burst. initialize sets it and every reset zeroes it, so after a
     * burst completes no frame is taken until initialize runs again.
     */
    private var currentNeedSnapShotCount = 0
    private lateinit var mContext : Context

    /**
     * Stays -1 until initializeNativeObject returns; only the value 0 lets the setters, frame
     * feeding and deinit proceed.
     */
    private var initStatus : Int = -1

    /**
     * Runs on each construction; a failed load is only logged, and the first external call would
     * then throw UnsatisfiedLinkError.
     */
    init {
        mContext = context
        try {
            System.loadLibrary("morpho_image_refiner_jni")
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, e.message)
            Log.e(TAG, "can't loadLibrary")
        }
    }


    private external fun createNativeObject(): Long

    private external fun initializeNativeObject(
        nativeObject: Long, inputWidth: Int, inputHeight: Int, mode: Int, snapNum: Int,
        isFront: Boolean
    ): Int

    private external fun setParam(
        nativeObject: Long, irParam: MorphoIrParam, y_nr_level: Float,
        c_nr_times: Int, c_nr_level: Float, obc: Double, sharp: Int, ghost: Double, length: Int, lux: Float
    ): Int

    private external fun prepSnapShot(
        yData: ByteBuffer, width: Int, height: Int,
        stride: Int, exposeTime: Long, iso: Int, outputIndex: Int, nativeObject: Long, ev: Int
    ): Int


    private external fun processImage(
        nativeObject: Long, facDectects: IntArray?,
        type: Int
    ): Int

    private external fun finalizeNativeObject(nativeObject: Long): Int

    fun initialize(
        imageWidth: Int,
        imageHeight: Int,
        mode: Int,
        iso: Int,
        num: Int,
        isFront: Boolean
    ) : Int {
        // Reuses an existing handle, so calling initialize again for a new burst only reconfigures
        // the native object. If creation yields 0, initialize returns -1 and leaves initStatus as
        // it was.
        if (mNative == 0L) {
            mNative = createNativeObject()
            if(mNative == 0L){
                return -1
            }
        }

        this.iso = iso
        iRmode = mode
        snapNum = num
        currentNeedSnapShotCount = num
        // With num = 3 the output index becomes 2.
        outIndex = snapNum - 1

        val start = System.currentTimeMillis()
        // This status decides whether the rest of the class does anything until the next
        // initialize or deinit.
        initStatus = initializeNativeObject(mNative, imageWidth, imageHeight, mode, snapNum, isFront)
        val end = System.currentTimeMillis()
        Log.i(TAG, "time cal:morpho hdr init time:"+(end - start))
        return initStatus
    }

    fun setProcessSnapShot(
        metadata : FrameMetadata,
        exposeTime: Long,
        iso: Int,
        snapshotNum: Int
    ): Int {
        // call JNI prepSnapShot method
        var snapShotStaus = -1
        // Returns -1 without touching the native side when initialization failed or has not run.
        if(initStatus != 0) {
            return snapShotStaus
        }
        Log.i(TAG, "morpho_image_refiner_jni:exposeTime: $exposeTime iso: $iso")
        val inputImage = metadata.yuvDataBuffer
        // snapshotNum goes in as the output index argument, so each frame is stored under its
        // position in the burst, together with its exposure time, ISO and EV.
        snapShotStaus = prepSnapShot(inputImage, metadata.width, metadata.height, metadata.stride,
            exposeTime, iso, snapshotNum, mNative, metadata.ev)
        return snapShotStaus
    }

    fun doProcessFrame(frameInfo: FrameMetadata) {
        // Ignores the frame when there is no handle or initialization did not return 0.
        if(mNative == 0L || initStatus != 0) {
            return
        }
        if (initStatus == 0) {
            Log.d(TAG, "input $currentSnapshotNum to imageRefiner process")
            if (mNative == 0L){
                return
            }
            // Rejects extra frames. With a burst of 3, frames 0, 1 and 2 are taken, and the reset
            // after the third sets the needed count to 0. A fourth frame then finds 0 >= 0, so it
            // is dropped and the counters are reset again.
            if (currentSnapshotNum >= currentNeedSnapShotCount) {
                Log.e(TAG, "input data count $currentSnapshotNum is beyond needCount $currentNeedSnapShotCount")
                resetSRStauts()
                return
            }
            if (AlgorithmDebugHelper.isMorphoIrDumpEnabled()) {
                val inputImageName =
                    currentSnapshotNum.toString() + "_" + frameInfo.width + "x" + frameInfo.height + "_ev=" + frameInfo.ev + "_iso=" + frameInfo.iso + "_exposeTime=" + frameInfo.exposeTime + "_adrcGain=" + frameInfo.adrcGain + "_luxIndex=" + frameInfo.luxIndex + "_input" + System.currentTimeMillis() + ".jpg"
                DumpUtil.dumpYuv(frameInfo.yuvDataBuffer, inputImageName)
            }
            // Queues the frame at the current index before the counter moves on.
            setProcessSnapShot(frameInfo, frameInfo.exposeTime, frameInfo.iso, currentSnapshotNum)
            currentSnapshotNum++
            if (currentSnapshotNum == currentNeedSnapShotCount) {
                Log.d(TAG, "input $currentSnapshotNum frame to morpho imageRefiner complete start process")

                if(initStatus == 0){
                    val start = System.currentTimeMillis()
                    processImage(mNative, frameInfo.faceRect, frameInfo.faceNum)
                    if(AlgorithmDebugHelper.isMorphoIrDumpEnabled()){
                        val outImageName = "${frameInfo.width}x${frameInfo.height}_${System.currentTimeMillis()}_output.jpg"
                        // The output dump writes the buffer of this last input frame, and the
                        // processing time is logged only while dumping is enabled.
                        DumpUtil.dumpYuv(frameInfo.yuvDataBuffer,outImageName)
                        val end = System.currentTimeMillis()
                        Log.i(TAG, "time cal:morpho hdr cal process time:"+(end - start))
                    }
                }
                // Clears both counters whether or not processing ran, which ends the burst.
                resetSRStauts()
            }
        }
    }

    fun setParam(param: Common.morphoSuperResolutionParam?) {
        if(mNative == 0L || initStatus != 0) {
            return
        }
        // In refiner mode the merge count follows the burst size, the fixed ghost, noise and
        // sharpness fields are zeroed, and the tuning values come from param. param must not be
        // null here, since the !! throws NullPointerException on null.
        if (iRmode == MORPHO_IMAGE_REFINER_MODE_IMAGE_REFINER) {
            irParam.mfnr_maxnum_merged_images = snapNum
            irParam.mfnr_ghost_removal_strength = 0.0
            irParam.luma_noisereduction_coeff = 0.0f
            irParam.chroma_noisereduction_coeff = 0.0f
            irParam.chroma_noisereduction_iteration = 0
            irParam.sharpness_enhancement_level = 0
            irParam.obc = param?.obc!!
            irParam.y_nr_level = param.y_nr_level
            irParam.c_nr_times = param.c_nr_times
            irParam.c_nr_level = param.c_nr_level
            irParam.shapLength = param.shapLength
            irParam.length = param.length
            irParam.ghost = param.ghost
            irParam.lux = param.lux
        } else if (iRmode == MORPHO_IMAGE_REFINER_MODE_PHOTO_SOLID) {
            if (param != null) {
                irParam.obc = param.obc
                irParam.y_nr_level = param.y_nr_level
                irParam.c_nr_times = param.c_nr_times
                irParam.c_nr_level = param.c_nr_level
                irParam.shapLength = param.shapLength
                irParam.ghost = param.ghost
            }
        }

        if(initStatus == 0){
            // The tuned scalars are also passed as separate arguments next to the object itself.
            setParameterStatus = setParam(mNative, irParam, irParam.y_nr_level, irParam.c_nr_times,
                irParam.c_nr_level, irParam.obc, irParam.shapLength, irParam.ghost, irParam.length, irParam.lux)
        }
    }

    fun getCurrentOutputIndex(): Int {
        // With num = 1, outIndex is also 0, the same value returned when not initialized.
        return if(initStatus == 0) outIndex else 0
    }

    /**
     * After this, doProcessFrame rejects frames until initialize sets the needed count again.
     */
    private fun resetSRStauts() {
        currentSnapshotNum = 0
        currentNeedSnapShotCount = 0
        Log.d(TAG, "reset imageRefiner status")
    }

    fun deinit() {
        // Finalizes only an object whose initialization succeeded; otherwise it returns and leaves
        // the handle and state as they are.
        if(mNative == 0L || initStatus != 0) {
            return
        }
        val start = System.currentTimeMillis()
        finalizeNativeObject(mNative)
        val end = System.currentTimeMillis()
        Log.i(TAG, "time cal:morpho hdr cal dinit time:"+(end - start))
        // Returns the class to its uninitialized state, and the cleared handle makes the next
        // initialize create a new native object.
        initStatus = -1
        setParameterStatus = 0
        // Clears the frame counters, so a cut-short burst does not shift the next one.
        resetSRStauts()
        mNative = 0
    }


    /**
     * Tuning values handed to the native setParam as one object. Only the public fields are
     * written from this class, and the private ones keep their defaults.
     */
    class MorphoIrParam {
        private var synth_ev_stop = 0f
        var y_nr_level: Float = 0f
        private var mfnr_merged_list_a_num_list = 0
        private var mfnr_merged_list_num_evs = 0
        private var mfnr_texture_preservation_level = 0
        private var luma_noisereduction_table = 0f
        private var luma_noisereduction_table_num = 0
        var c_nr_level: Float = 0f
        var length: Int = 0
        var c_nr_times: Int = 0
        private var mfnr_saturation_compensation_level = 0
        private var core_setting_num = 0
        private var core_setting_affinity_mask = 0
        private var mfnr_luminance_gain = 0.0
        private var mfnr_color_gamma = 0.0
        private var mfnr_contrast_strength = 0
        var chroma_noisereduction_iteration = 0
        private var incremental_blend_enabled = 0
        private var sharpness_sorting_enabled = 0
        private var ghostmap_sharing_enabled = 0
        private var color_enhancement_contrast_levels = 0.0
        private var color_enhancement_saturation_levels = 0.0
        var sharpness_enhancement_level = 0
        private var camera_motion_threshold = 0.0
        var mfnr_maxnum_merged_images = 0
        var mfnr_ghost_removal_strength = 0.0
        private var luma_noisereduction_tables = 0f
        private var luma_noisereduction_tables_num = 0
        private var luma_noisereduction_tables_numevs = 0
        var luma_noisereduction_coeff = 0f
        private var chroma_noisereduction_table = 0
        private var chroma_noisereduction_table_num = 0
        var chroma_noisereduction_coeff = 0f
        var obc: Double = 0.0
        var shapLength: Int = 0
        var ghost: Double = 0.0
        private var ghost_removal_strength = 0.0
        private var ghost_rate_threshold = 0.0
        var lux: Float = 0f

        /**
         * Lists every private field and some public ones, but leaves out obc, y_nr_level,
         * c_nr_level, c_nr_times, length, shapLength, ghost and lux.
         */
        fun tostring(): String {
            return "morphoIrParam{" +
                    "synth_ev_stop=" + synth_ev_stop +
                    ", incremental_blend_enabled=" + incremental_blend_enabled +
                    ", sharpness_sorting_enabled=" + sharpness_sorting_enabled +
                    ", ghostmap_sharing_enabled=" + ghostmap_sharing_enabled +
                    ", camera_motion_threshold=" + camera_motion_threshold +
                    ", mfnr_maxnum_merged_images=" + mfnr_maxnum_merged_images +
                    ", mfnr_merged_list_a_num_list=" + mfnr_merged_list_a_num_list +
                    ", mfnr_merged_list_num_evs=" + mfnr_merged_list_num_evs +
                    ", mfnr_ghost_removal_strength=" + mfnr_ghost_removal_strength +
                    ", mfnr_texture_preservation_level=" + mfnr_texture_preservation_level +
                    ", luma_noisereduction_table=" + luma_noisereduction_table +
                    ", luma_noisereduction_table_num=" + luma_noisereduction_table_num +
                    ", luma_noisereduction_tables=" + luma_noisereduction_tables +
                    ", luma_noisereduction_tables_num=" + luma_noisereduction_tables_num +
                    ", luma_noisereduction_tables_numevs=" + luma_noisereduction_tables_numevs +
                    ", luma_noisereduction_coeff=" + luma_noisereduction_coeff +
                    ", chroma_noisereduction_table=" + chroma_noisereduction_table +
                    ", chroma_noisereduction_table_num=" + chroma_noisereduction_table_num +
                    ", chroma_noisereduction_coeff=" + chroma_noisereduction_coeff +
                    ", chroma_noisereduction_iteration=" + chroma_noisereduction_iteration +
                    ", mfnr_saturation_compensation_level=" + mfnr_saturation_compensation_level +
                    ", mfnr_luminance_gain=" + mfnr_luminance_gain +
                    ", mfnr_color_gamma=" + mfnr_color_gamma +
                    ", mfnr_contrast_strength=" + mfnr_contrast_strength +
                    ", ghost_removal_strength=" + ghost_removal_strength +
                    ", ghost_rate_threshold=" + ghost_rate_threshold +
                    ", color_enhancement_contrast_levels=" + color_enhancement_contrast_levels +
                    ", color_enhancement_saturation_levels=" + color_enhancement_saturation_levels +
                    ", sharpness_enhancement_level=" + sharpness_enhancement_level +
                    ", core_setting_num=" + core_setting_num +
                    ", core_setting_affinity_mask=" + core_setting_affinity_mask +
                    '}'
        }
    }

}
