/*
 * Wraps a native HDR scene checker reached through a handle. init configures it for a frame size
 * and color format, and process sends one frame's Y and UV buffers with its exposure data. The
 * results land in small reused arrays that getHdrScene, getHdrEV and getHdrOriginEV read
 * afterwards, so those getters only reflect the most recent process call. dinit releases the
 * native object and leaves the handle at -1.
 */
package com.syteza.camera.lcaf.morphohdrchecker

import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.LCAFManager

import java.nio.ByteBuffer

class MorphoHdrChecker {

    private var nativeObj = createNatvieObj()

    private val hdrScene = IntArray(ONE) { 0 }

    private val hdrOriginEV = IntArray(ORGIN_EV_CONT) { 0 }

    private val hdrVE = IntArray(MAX_EV_CONT) { 0 }

    /**
     * setParam sends these six entries as they stand; nothing in this class writes them.
     */
    private val param = FloatArray(6) { 0F }

    /**
     * Starts at MAX_EV_CONT, so before any process call getHdrEV takes the copy path and yields
     * three zeros unless the params file supplies values.
     */
    private val hdrEVLength = IntArray(ONE) { MAX_EV_CONT }

    fun init(width: Int, height: Int, frameColor: Common.FrameColor, isFront: Boolean): Int {
        return doInit(nativeObj, width, height, frameColor.ordinal, isFront)
    }

    fun isInited(): Boolean {
        return isInit(nativeObj)
    }

    fun setParam(): Int {
        return doSetParam(nativeObj, param)
    }

    fun process(frameMedata: FrameMetadata): Int {
        // The four IntArrays are passed along with the frame data, and the debug log below reads
        // them back as this frame's scene, EV list, valid EV count and origin EVs.
        val result = doProcess(
            nativeObj, frameMedata.getyData(), frameMedata.getuData(), frameMedata.width, frameMedata.height, frameMedata.stride,
            frameMedata.color.ordinal, frameMedata.luxIndex, frameMedata.hdrValue, hdrScene, hdrVE, hdrOriginEV,
            frameMedata.adrcGain, frameMedata.iso, frameMedata.exposeTime, frameMedata.faceNum, hdrEVLength,
        )
        if (AlgorithmDebugHelper.isTuningTagEnabled()) {
            Log.d(
                TAG,
                "process MorphoHDRChecker result $result currentScene ${hdrScene[0]} hdrEV ${hdrVE.contentToString()} valid length:${hdrEVLength[0]} hdrOriginEV ${hdrOriginEV.contentToString()}"
            )
        }
        return result
    }

    fun getHdrEV(lcafManager: LCAFManager): IntArray {
        // A valid length of one yields a single zero EV instead of the detected list.
        if (hdrEVLength[0] == ONE) {
            return IntArray(ONE) { 0 }
        } else {
            // Values loaded from the params file take precedence over the detected EVs
            val hdrEV = lcafManager.loadParamsFromSdcard("morpho_hdr.txt") ?: hdrVE.copyOf(hdrEVLength[0])
            // Resizes to MAX_EV_CONT: a two-entry result such as [-2, 0] becomes [-2, 0, 0], and a
            // longer list from the file is cut to its first three entries.
            return hdrEV.copyOf(getHdrSizeEV())
        }
    }

    fun getHdrScene() = hdrScene[0]

    fun getHdrOriginEV() = hdrOriginEV.contentToString()

    fun dinit(): Int {
        val result = do_dinit(nativeObj)
        // Marks the handle as released, so any later native call receives -1 rather than the old
        // object.
        nativeObj = -1
        Log.d(TAG, "dinit MorphoHdrChecker")
        return result
    }

    private external fun createNatvieObj(): Long

    private external fun doInit(nativeObj: Long, inputWidth: Int, inputHeight: Int, srcColor: Int, isFront: Boolean): Int

    private external fun isInit(nativeObj: Long): Boolean

    private external fun doSetParam(nativeObj: Long, param: FloatArray): Int

    private external fun doProcess(
        nativeObj: Long,
        srcY: ByteBuffer,
        srcUV: ByteBuffer,
        srcWidth: Int,
        srcHeight: Int,
        srcStride: Int,
        srcColor: Int,
        luxIndex: Int,
        hdrDoSceneDetect: Int,
        hdrScene: IntArray,
        hdrEV: IntArray,
        hdrOriginEV: IntArray,
        adrcGain: Float,
        iso: Int,
        exptime: Long,
        faceNum: Int,
        hdrEVLength: IntArray,
    ): Int

    private external fun do_dinit(nativeObj: Long): Int

    private fun getHdrSizeEV(): Int = MAX_EV_CONT
    
    companion object {
        private val TAG = Log.Tag("MorphoHdrChecker")

        private const val ONE = 1
        private const val MAX_EV_CONT = 3
        private const val ORGIN_EV_CONT = 4

        private const val JNI_NAME = "morpho_hdr_checker_jni"

        /**
         * Runs once, when the class is first used; a failed load is only logged, and the external
         * calls then throw UnsatisfiedLinkError.
         */
        init {
            try {
                System.loadLibrary(JNI_NAME)
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "load $JNI_NAME failed", e)
            }
        }
    }

}
