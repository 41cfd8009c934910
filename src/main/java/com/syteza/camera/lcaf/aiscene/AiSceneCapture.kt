/*
 * Runs the AI scene algorithm on a captured frame, starting from the scene value that
 * AiScenePreview last reported. init creates the JNI wrapper and initialises it for the frame
 * type. process does work only after init has returned 0. unInit releases the wrapper and resets
 * the status, so a later init builds a new one. When the debug flag is on, the frame is dumped
 * before and after processing.
 */
package com.syteza.camera.lcaf.aiscene

import android.content.Context
import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.basecapture.BaseCapture

class AiSceneCapture : BaseCapture() {
    private var mContext: Context? = null
    private lateinit var mBstAiSceneJNI: BstAiSceneJNI
    /**
     * Holds the result of the JNI init. A value of 0 means ready and -1 means not initialised. Any
     * other value makes the next init call try again.
     */
    private var initStatus = -1
    /**
     * A one-slot array passed to doProcessFrame. Its first element is logged afterwards as the
     * capture scene.
     */
    private val mScene = IntArray(1)
    private var mGlRenderTexture0 = -1
    override fun init(
        context: Context?,
        featureControl: Common.FeatureControl?,
        vararg args: Any?
    ): Int {
        // Once init has succeeded this block is skipped, so repeat calls return 0 without creating
        // another wrapper. featureControl must be non-null when the block runs.
        if (initStatus != 0) {
            mBstAiSceneJNI = BstAiSceneJNI(context)
            mContext = context
            val startTime = System.currentTimeMillis()
            Log.i(TAG, "doInit:");
            initStatus = mBstAiSceneJNI.init(featureControl!!.frameType)
            Log.i(TAG, "BstAIPreview cal init time:" + (System.currentTimeMillis() - startTime));
        }
        return initStatus
    }

    override fun process(frameInfo: FrameMetadata?, vararg args: Any?): Int {
        if (!(initStatus == 0)) {
            return mGlRenderTexture0
        }
        // Copies the scene from the preview's shared array, so the capture step begins with the
        // scene last found in preview.
        mScene[0] = AiScenePreview.bstAiScene
        val time = System.currentTimeMillis()
        // Both dumps use the same time value, so the _in and _out files for one frame share the
        // same width, height and timestamp prefix.
        if (AlgorithmDebugHelper.isBstAiCaptureDumpEnabled()) {
            val dumpName = "" + frameInfo!!.width + "x" + frameInfo.height + "_" + time + "_bstai_in.jpg"
            DumpUtil.dumpYuv(frameInfo!!.yuvDataBuffer, dumpName)
        }
        val startTime = System.currentTimeMillis()
        mBstAiSceneJNI.doProcessFrame(frameInfo, mScene)
        Log.i(TAG, "time cal:" + "bst ai capture process time:" + (System.currentTimeMillis() - startTime));
        if (AlgorithmDebugHelper.isBstAiCaptureDumpEnabled()) {
            val dumpName = "" + frameInfo!!.width + "x" + frameInfo.height + "_" + time + "_bstai_out.jpg"
            DumpUtil.dumpYuv(frameInfo!!.yuvDataBuffer, dumpName)
        }
        Log.i(TAG, "BstAICapture scene:" + mScene[0])
        return mGlRenderTexture0
    }

    override fun unInit(featureControl: Common.FeatureControl?, vararg args: Any?): Int {
        // When init never succeeded, this returns -1 without calling deinit.
        if (initStatus != 0) {
            return -1
        }
        if (initStatus == 0) {
            mBstAiSceneJNI.deinit(featureControl!!.frameType)
            initStatus = -1
            Log.d(TAG, "dinit")
        }
        return initStatus
    }

    override fun getCurrentOutputIndex(): Int {
        return 0
    }

    override fun setParam(featureControl: Common.FeatureControl?, vararg args: Any?): Int {
        return 0
    }

    companion object {
        private val TAG = Log.Tag("AiSceneCapture")
    }
}
