/*
 * Runs a native image-processing library on capture frames through an opaque handle kept in
 * mNative. The constructor loads the JNI library. initialize creates the handle and sets it up for
 * a fixed YVU420 semi-planar geometry, using a face strength read from preferences. setParam and
 * doProcessFrame then feed face data and frames to it. deinit releases the handle. Every native
 * call is gated on mNative being nonzero and initStatus being 0, so calls made before a successful
 * initialize or after deinit do nothing.
 */
package com.syteza.camera.lcaf.morphodccapture

import android.content.Context
import android.content.SharedPreferences

import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.FrameMetadata

import java.nio.ByteBuffer

class MorphoDcCapture(context: Context) {
    private external fun createNativeObject(): Long

    private external fun deleteNativeObject(nativeObject: Long)

    private external fun do_isInit(nativeObject: Long): Int

    private external fun finalizeNativeObject(nativeObject: Long): Int

    private external fun getParam(nativeObject: Long, param: MorphoDcCapture.morphoDcCaptureParam): Int

    private external fun initializeNativeObject(nativeObject: Long, input_width: Int, input_height: Int, format: String, degree: Int, scalIndex: Int, faceStrength: Int, zoom: Float): Int

    private external fun prepOutImage(yData: ByteBuffer, width: Int, height: Int, stride: Int, nativeObject: Long): Int

    private external fun prepSnapShot(yuvData: ByteBuffer?, yData: ByteBuffer?, uData: ByteBuffer?, width: Int, height: Int, stride: Int, snapNum: Int, nativeObject: Long): Int

    private external fun processImage(nativeObject: Long): Int

    private external fun setParam(nativeObject: Long, prtFace: IntArray?, facesNum: Int): Int

    private val TAG = Log.Tag("MorphoDcCapture")
    private val irParam = morphoDcCaptureParam()
    lateinit var editor: SharedPreferences.Editor
    private var mContext: Context
    /**
     * Native handle. A value of 0 means no native object exists; it is set in initialize and reset
     * to 0 in deinit.
     */
    private var mNative: Long = 0
    private var setParameterStatus = 0
    /**
     * Result code of initializeNativeObject. Only 0 counts as initialized. It is -1 before setup
     * and after deinit, so initialize keeps retrying until it sees 0.
     */
    private var initStatus = -1
    /**
     * Used only to build dump file names.
     */
    private var zoom = 0.0f

    private lateinit var pref: SharedPreferences
    private var iRmode = 0
    private var currentSnapshotNum = 0
    private var currentNeedSnapShotCount = 0

    class morphoDcCaptureParam {}

    init {
        mContext = context
        // A load failure is logged and not rethrown, so construction still succeeds.
        try {
            System.loadLibrary("morpho_distortion_correction_capture_jni")
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, e.message)
            Log.e(TAG, "can't loadLibrary")
        }
    }

    fun initialize(imageWidth: Int, imageHeight: Int, degree: Int, scaleIndex: Int, zoom: Float) {
        // An existing handle is reused. A failed creation is only logged.
        if (mNative == 0L) {
            mNative = createNativeObject()
            if (mNative == 0L) {
                Log.i(TAG, "createNativeObject error")
            }
        }
        // This is stored before the init check. A repeated initialize with zoom 2.0 renames later
        // dumps "_zoom=2.0", while the native side keeps the zoom from its first successful setup.
        this.zoom = zoom
        pref = mContext.getSharedPreferences("morphoDcSetting", Context.MODE_PRIVATE)
        // Defaults to 0 when "face_strength" has never been written to the "morphoDcSetting"
        // preferences.
        val faceStength = pref.getInt("face_strength", 0)
        // Once setup returns 0, later calls skip native setup, so new width, height, degree or
        // scale values are not applied until after deinit.
        if (initStatus != 0) {
            var startTime = System.currentTimeMillis()
            initStatus = initializeNativeObject(mNative, imageWidth, imageHeight, "YVU420_SEMIPLANAR", degree, scaleIndex, faceStength, zoom)
            startTime = System.currentTimeMillis() - startTime
            Log.i(TAG, "time cal:morpho dc capture init time:" + startTime)
        }
    }

    private fun isInit(node: Long): Int {
        return do_isInit(node)
    }

    fun deinit() {
        if (mNative == 0L) {
            return
        }
        // If the handle was created but setup failed, nothing is released here, and the next
        // initialize reuses that handle.
        if (initStatus == 0) {
            if (initStatus == 0) {
                finalizeNativeObject(mNative)
                deleteNativeObject(mNative)
                initStatus = -1
                mNative = 0L
            }
        }
    }

    fun doProcessFrame(frameInfo: FrameMetadata) {
        if (mNative == 0L) {
            return
        }
        if (initStatus == 0) {
            if (initStatus != 0) {
                return
            }
            Log.d(TAG, "input $currentSnapshotNum to supernight process")
            if (mNative == 0L) {
                return
            }
            // The input and output dumps share this timestamp, which pairs them, for example
            // 4000x3000_<ms>_zoom=1.0_dc_in.jpg and the matching _dc_out.jpg.
            val startTime = System.currentTimeMillis()
            if (AlgorithmDebugHelper.isMorphoDcDumpEnabled()) {
                var dumppath = frameInfo.width.toString() + "x" + frameInfo.height + "_" + startTime + "_zoom=" + zoom + "_dc_in.jpg"
                DumpUtil.dumpYuv(frameInfo.getYUVDataBuffer(), dumppath)
            }
            // The snapshot index comes from currentSnapshotNum, which this class leaves at 0.
            setProcessSnapShot(frameInfo, currentSnapshotNum)
            val startProcessTime = System.currentTimeMillis()
            processImage(mNative)
            var endTime = System.currentTimeMillis() - startProcessTime
            Log.i(TAG, "time cal:morpho dc capture process time:" + endTime)
            if (AlgorithmDebugHelper.isMorphoDcDumpEnabled()) {
                var dumppath = frameInfo.width.toString() + "x" + frameInfo.height + "_" + startTime + "_zoom=" + zoom + "_dc_out.jpg"
                // This dumps the same frame buffer as the input dump, read again after
                // processImage.
                DumpUtil.dumpYuv(frameInfo.getYUVDataBuffer(), dumppath)
            }
        }
    }

    /**
     * Passes the face array and face count to the native handle and keeps the result in
     * setParameterStatus. It does nothing before a successful setup.
     */
    fun setParam(prtFace: IntArray?, facenum: Int) {
        if (mNative == 0L) {
            return
        }
        if (initStatus == 0) {
            if (initStatus != 0) {
                return
            }
            Log.i(TAG, "setParam")
            setParameterStatus = setParam(mNative, prtFace, facenum)
        }
    }

    /**
     * Returns -1 without a native call when not initialized; otherwise returns the native result.
     * The native side receives the full YUV buffer, the separate Y and U planes, and the frame
     * geometry.
     */
    fun setProcessSnapShot(metadata: FrameMetadata, snapshotNum: Int): Int {
        var ret = -1
        if (initStatus == 0) {
            ret = prepSnapShot(metadata.getYUVDataBuffer(), metadata.getyData(), metadata.getuData(), metadata.width, metadata.height, metadata.stride, snapshotNum, mNative)
        }
        return ret
    }

}
