/*
 * Runs a native image-processing library on preview frames through a handle kept in mNative. The
 * calls follow the order initialize, then setParam or doProcessFrame, then deinit. Unlike the
 * capture path, setup takes a mode and no face strength. The zoom is passed per frame from the
 * frame metadata, and only the Y and U planes are handed over. Every native call is gated on
 * mNative being nonzero and initStatus being 0.
 */
package com.syteza.camera.lcaf.morphodcpreview

import android.content.Context

import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.FrameMetadata

import java.nio.ByteBuffer

class MorphoDcPreview(context: Context) {
    private external fun createNativeObject(): Long

    private external fun deleteNativeObject(nativeObject: Long)

    private external fun do_getEvArray(nativeObject: Long, outValues: IntArray): Int

    private external fun do_getEvEvaluateArray(nativeObject: Long, outValues: IntArray)

    private external fun do_isInit(nativeObject: Long): Int

    private external fun finalizeNativeObject(nativeObject: Long): Int

    private external fun getNeedSnapshotCount(nativeObject: Long)

    private external fun getParam(nativeObject: Long, param: MorphoDcPreview.MorphoDcPreviewParam): Int

    private external fun initializeNativeObject(nativeObject: Long, inputWidth: Int, inputHeight: Int, format: String, mode: Int, scalIndex: Int, zoom: Float): Int

    private external fun prepOutImage(yData: ByteBuffer, width: Int, height: Int, stride: Int, nativeObject: Long): Int

    private external fun prepSnapShot(yData: ByteBuffer, uData: ByteBuffer, width: Int, height: Int, stride: Int, snapNum: Int, nativeObject: Long): Int

    private external fun processImage(nativeObject: Long, zoom: Float): Int

    private external fun setParam(nativeObject: Long, param: MorphoDcPreview.MorphoDcPreviewParam): Int

    private val TAG = Log.Tag("MorphoDcPreview")
    private val irParam = MorphoDcPreviewParam()
    /**
     * Always false here, so the init and process timing logs stay silent.
     */
    private var calTime = false
    private var currentNeedSnapShotCount: Int
    private var currentSnapshotNum: Int
    private var mContext: Context

    /**
     * Set to 0 in init. It is assigned by createNativeObject and cleared by deinit.
     */
    private var mNative: Long
    private var setParameterStatus: Int
    /**
     * Result of initializeNativeObject; only 0 counts as initialized. It is -1 before setup and
     * after deinit.
     */
    private var initStatus = -1

    class MorphoDcPreviewParam {}

    init {
        mNative = 0
        setParameterStatus = 0
        currentSnapshotNum = 0
        currentNeedSnapShotCount = 0
        mContext = context
        try {
            // A load failure is logged and swallowed, so the object is still constructed.
            System.loadLibrary("morpho_distortion_correction_preview_jni")
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, e.message)
            Log.e(TAG, "can't loadLibrary")
        }
    }

    fun initialize(imageWidth: Int, imageHeight: Int, mode: Int, scalIndex: Int, zoom: Float) {
        // An existing handle is reused. A creation failure is only logged, and setup still runs.
        if (mNative == 0L) {
            mNative = createNativeObject()
            if (mNative == 0L) {
                Log.i(TAG, "createNativeObject error")
            }
        }
        // A repeated call after a successful setup only logs, so new dimensions, mode or scale are
        // not applied until deinit runs.
        if (initStatus != 0) {
            var startTime = System.currentTimeMillis()
            // The setup zoom is fixed at this point, while processImage later receives each
            // frame's own zoom.
            initStatus = initializeNativeObject(mNative, imageWidth, imageHeight, "YVU420_SEMIPLANAR", mode, scalIndex, zoom)
            startTime = System.currentTimeMillis() - startTime
            if (calTime) {
                Log.i(TAG, "morpho dc preview cal init time:" + startTime)
            }
        } else {
            Log.i(TAG, "dcpreview already init")
        }
    }

    private fun isInit(node: Long): Int {
        return do_isInit(node)
    }

    fun deinit() {
        if (mNative == 0L) {
            return
        }
        // A handle whose setup failed is kept rather than released, and the next initialize reuses
        // it.
        if (initStatus == 0) {
            if (initStatus == 0) {
                finalizeNativeObject(mNative)
                deleteNativeObject(mNative)
                initStatus = -1
                mNative = 0L
            }
        }
    }

    /**
     * Order per frame: optionally dump the input, hand the planes over with prepSnapShot, call
     * processImage with frameInfo.zoom, then optionally dump the same buffers again.
     */
    fun doProcessFrame(frameInfo: FrameMetadata) {
        if (mNative == 0L) {
            return
        }
        // When initStatus is not 0, the frame is returned untouched.
        if (initStatus == 0) {
            if (initStatus != 0) {
                return
            }
        } else {
            return
        }
        if (mNative == 0L) {
            return
        }
        val startTime = System.currentTimeMillis()
        if (AlgorithmDebugHelper.isMorphoDcPreviewDumpEnabled()) {
            // The timestamp and zoom make each input/output pair share a name prefix, for example
            // 1920x1080_<ms>_1.0_DC_Preview_Input_.jpg.
            val dumppath = frameInfo.width.toString() + "x" + frameInfo.height + "_" + startTime + "_" + frameInfo.zoom + "_DC_Preview_Input_" + ".jpg"
            DumpUtil.previewDumpYuv(null, frameInfo.getyData(), frameInfo.getuData(), frameInfo.width, frameInfo.height, frameInfo.stride, dumppath)
        }
        // The snapshot index is currentSnapshotNum, which stays 0 in this class.
        setProcessSnapShot(frameInfo, currentSnapshotNum)
        val startProcessTime = System.currentTimeMillis()
        // The zoom comes from the frame, not from initialize, so each frame can carry a different
        // value.
        processImage(mNative, frameInfo.zoom)
        if (AlgorithmDebugHelper.isMorphoDcPreviewDumpEnabled()) {
            val dumppath = frameInfo.width.toString() + "x" + frameInfo.height + "_" + startTime + "_" + frameInfo.zoom + "_DC_Preview_Output_" + ".jpg"
            DumpUtil.previewDumpYuv(null, frameInfo.getyData(), frameInfo.getuData(), frameInfo.width, frameInfo.height, frameInfo.stride, dumppath)
        }
        // This measures only prepSnapShot's successor steps, from processImage through the
        // optional output dump, and excludes the input dump.
        val endTime = System.currentTimeMillis() - startProcessTime
        if (calTime) {
            Log.i(TAG, "morpho dc preview cal process time:" + endTime)
        }
    }

    /**
     * Sends irParam to the native handle and records the status. It is a no-op before a successful
     * setup.
     */
    fun setParam() {
        if (mNative == 0L) {
            return
        }
        if (initStatus == 0) {
            if (initStatus != 0) {
                return
            }
            Log.i(TAG, "setParam")
            setParameterStatus = setParam(mNative, irParam)
        }
    }

    /**
     * Returns -1 when not initialized; otherwise returns the native result for the given Y and U
     * planes, width, height, stride and snapshot index.
     */
    fun setProcessSnapShot(metadata: FrameMetadata, snapshotNum: Int): Int {
        var ret = -1
        if (initStatus == 0) {
            ret = prepSnapShot(metadata.getyData(), metadata.getuData(), metadata.width, metadata.height, metadata.stride, snapshotNum, mNative)
        }
        return ret
    }

}
