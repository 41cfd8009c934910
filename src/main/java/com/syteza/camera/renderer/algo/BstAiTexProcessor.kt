/*
 * Runs AI scene detection on each preview texture through the shared LCAFManager, writing into the
 * output texture chosen by outputIndex. Scene results come back through mBstAiScence and go to
 * bstAiCallBack once that map has any entry. process returns outputIndex only when doProcess
 * returned 0, and the invalid index otherwise, including when the processor is not inited or has
 * no params or outputs.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.renderer.Info
import com.syteza.camera.ui.gl.util.checkGlError
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import java.util.HashMap

class BstAiTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {

    companion object {
        @JvmField
        val TAG = Log.Tag("BstAiTexProcessor")
    }

    /**
     * Handed to the builder on each frame and read back afterward. It is never cleared here, so
     * entries carry over between frames.
     */
    private val mBstAiScence = HashMap<String, Int>()

    /*************** BST ***************/
    override fun init(width: Int, height: Int) {
        if (mInited) {
            return
        }
        // Registered with a null parameter object, unlike the HDR checker, which passes its size.
        CameraServicesImpl.instance().getLCAFManager().init(
            Common.FEATURE.BST_AI_TEXTURE_PREVIEW,
            Common.FrameType.FRAME_PREVIEW,
            null
        )
        mInited = true
    }

    override fun dInit() {
        if (!mInited) {
            return
        }
        CameraServicesImpl.instance().getLCAFManager().dinit(
            Common.FEATURE.BST_AI_TEXTURE_PREVIEW, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    /**
     * 获取当前算法需要执行的预览流类型
     */
    override fun getAlgoPreviewType(): Int {
        return mParams?.bstAi ?: -1
    }

    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        if (!mInited || mOutPutTextures == null || mParams == null) {
            return TexAlgoManager.TEX_INDEX_INVAILD
        }
        // Same rule as the HDR checker: rotation 0 for the final preview stream, otherwise the
        // device orientation.
        val rotation: Int = if (isFinalPreview(id)) {
            0
        } else {
            mParams!!.orientation
        }
        // outputIndex must index into mOutPutTextures; the output texture id is taken from that
        // array.
        val frameMetadata = FrameMetadata.Builder()
            .textureId(textureId)
            .width(width)
            .height(height)
            .rotation(rotation)
            .outputTextureId(mOutPutTextures!![outputIndex])
            .setZoom(mParams!!.zoom)
            .feature(Common.FEATURE.BST_AI_TEXTURE_PREVIEW)
            .setFaceNum(mParams!!.faceNums)
            .frameType(Common.FrameType.FRAME_PREVIEW)
            .color(Common.FrameColor.NV21)
            .BstAiScene(mBstAiScence)
            .build()

        // Runs on every frame, with no skipping.
        mProcessResult = CameraServicesImpl.instance().getLCAFManager().doProcess(frameMetadata)

        // The callback is skipped until the map holds at least one scene entry.
        if (mBstAiScence.size > 0) {
            mParams!!.bstAiCallBack?.onAiScenceUpdate(mBstAiScence)
        }
        checkGlError("processBstAi")
        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() && outputIndex != TexAlgoManager.TEX_INDEX_INVAILD) {
            val processingFrameTsStep = mInfo.processingFrameTsStep
            dumpPreviewInfo(
                mInfo.processingFrameDebug,
                "\n\n[bst_ai]" + processingFrameTsStep + ":" + "\n  width:" + width + " height:" + height + "\n  rotation:" + rotation + "\n  zoom:" + mParams!!.zoom + "\n  faceNum:" + mParams!!.faceNums + "\n  aiScene:" + mBstAiScence
            )
            // Dumps the output texture, so the file shows this processor's result.
            dumpFrame(
                width,
                height,
                processingFrameTsStep + "_bst_ai_w" + width + "_h" + height, mOutPutTextures!![outputIndex]
            )
        }

        // Example: a result of 0 with outputIndex 1 returns 1, while any nonzero result returns
        // the invalid index.
        return if (mProcessResult != 0) TexAlgoManager.TEX_INDEX_INVAILD else outputIndex
    }

}
