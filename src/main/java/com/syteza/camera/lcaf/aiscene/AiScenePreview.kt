/*
 * Runs the AI scene detector on each preview frame and writes the result into the frame's
 * bstAiScene map under three keys: the raw scene, a classified category and a launch flag. The raw
 * scene is kept in a companion-level array, so AiSceneCapture can read the latest preview result
 * through bstAiScene. init must return status 0 before renderPreview does any work, and unInit
 * releases the detector and clears that status.
 */
package com.syteza.camera.lcaf.aiscene

import android.content.Context
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.basepreview.BasePreview

/**
 * Description: Bst Ai scene  detection preview.
 */
class AiScenePreview : BasePreview() {
    private var mContext: Context? = null
    private lateinit var mBstAiSceneJNI: BstAiSceneJNI
    private var needLauncherModule = 0
    private var initStatus = -1
    private var mGlRenderTexture0 = -1
    val mSceneHashMap = HashMap<String, Int>()

    override fun init(
            context: Context?,
            featureControl: Common.FeatureControl?,
            vararg args: Any?
    ) {
        Log.i(TAG, "BstAIPreview init id" + Thread.currentThread().id)
        // The detector is created and initialised only while the status is not 0. featureControl
        // must be non-null here.
        if (initStatus != 0) {
            mBstAiSceneJNI = BstAiSceneJNI(context)
            mContext = context
            val startTime = System.currentTimeMillis()
            initStatus = mBstAiSceneJNI.init(featureControl!!.frameType)
            Log.i(TAG, "BstAIPreview cal init time:" + (System.currentTimeMillis() - startTime));
        }
    }

    override fun renderPreview(
            frameInfo: FrameMetadata?,
            vararg args: Any?
    ): Any {
        // When the detector is not ready, this returns -1 and leaves the frame's map unchanged.
        if (!(initStatus == 0)) {
            return -1
        }
        // mScene is the companion array, so the scene written here is the one AiSceneCapture reads
        // later. The value returned by doProcessFrame becomes this method's result.
        val process = mBstAiSceneJNI.doProcessFrame(frameInfo, mScene)
        if (AlgorithmDebugHelper.isAlgoLogDebugEnabled()) {
            Log.i(TAG, "BstAIPreview process id" + Thread.currentThread().id)
            Log.i(TAG, "BstAIPreview scene:::::::::::::" + mScene[0])
        }

        // frameInfo must be non-null here.
        frameInfo!!.bstAiScene.put("bstscene", mScene[0])
        // This call must stay before the launchModule put, because getSceneClassify sets
        // needLauncherModule for this frame.
        frameInfo.bstAiScene.put("sceneClassify", getSceneClassify(mScene[0]))
        // getSceneClassify sets this to 1 only when the current frame shows scene 2, 5 or 7;
        // other frames report 0.
        frameInfo.bstAiScene.put("launchModule", needLauncherModule)
        return process
    }


    override fun unInit(featureControl: Common.FeatureControl?, vararg args: Any?) {
        Log.d(TAG, "BstAIPreview dinit id" + Thread.currentThread().id)
        // A call made without a successful init returns here and does not call deinit.
        if (!(initStatus == 0)) {
            return
        }
        if (initStatus == 0) {
            mBstAiSceneJNI.deinit(featureControl!!.frameType)
            initStatus = -1
            Log.i(TAG, "dinit BstAIPreview")
        }
    }

    override fun setParam(featureControl: Common.FeatureControl?, vararg args: Any?) {}
    fun process(frameMedata: FrameMetadata): Int {
        return 0
    }

    /**
     * Maps raw detector codes to scene_classify ordinals. For example, 10 gives LANDSCAPE (3), 9
     * and 18 both give PLANT (4), 0 and 1 give ANIMAL (5), and 2 gives PORTRAIT (9). Code 5 and
     * any code not listed give -1.
     */
    fun getSceneClassify(scene: Int): Int {
        needLauncherModule = 0
        return when (scene) {
            10 -> {
                scene_classify.LANDSCAPE.ordinal
            }
            6 -> {
                scene_classify.SUNRISESET.ordinal
            }
            0, 1 -> {
                scene_classify.ANIMAL.ordinal
            }
            3 -> {
                scene_classify.FLOWER.ordinal
            }
            2 -> {
                needLauncherModule = 1
                scene_classify.PORTRAIT.ordinal
            }
            18 -> {
                scene_classify.PLANT.ordinal
            }
            11 -> {
                scene_classify.SKY.ordinal
            }
            4 -> {
                scene_classify.FOOD.ordinal
            }
            7 -> {
                needLauncherModule = 1
                scene_classify.TEXT.ordinal
            }
            9 -> {
                scene_classify.PLANT.ordinal
            }
            5 -> {
                needLauncherModule = 1
                -1
            }
            else -> {-1}
        }
    }

    /**
     * The numbers written to sceneClassify are these ordinals, so reordering the entries changes
     * the values that consumers see.
     */
    enum class scene_classify {
        SUNRISESET, SKY, FLOWER, LANDSCAPE, PLANT, ANIMAL, FOOD, TEXT, NIGHT, PORTRAIT
    }

    companion object {
        private val TAG = Log.Tag("BstAIPreview")
        /**
         * Shared by every instance. renderPreview overwrites slot 0 on each frame, and bstAiScene
         * reads that slot.
         */
        var mScene = IntArray(1)
        val bstAiScene: Int
            get() = mScene[0]
    }
}
