/*
 * Runs the BST_ODC_TEXTURE_PREVIEW feature of the shared lcaf manager over preview textures. Each
 * input texture is rendered into one of the output textures the base class holds. init must run
 * before process does any work: it registers the feature with a fixed mode parameter and sets
 * mInited, which process checks along with the output textures and params. dInit undoes the
 * registration and clears the flag. A frame that passes these checks yields its output index, and
 * any missing piece yields TEX_INDEX_INVAILD.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.renderer.Info
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.ui.gl.util.checkGlError

class BstDCTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {
    override fun init(width: Int, height: Int) {
        // A second init while already set up does nothing, so the feature is registered with the
        // manager only once until dInit runs.
        if (mInited) {
            return
        }
        val lcafManager = CameraServicesImpl.instance().lcafManager
        val algoParam = Common.BstDcParam()
        algoParam.mode = 1
        lcafManager.init(
            Common.FEATURE.BST_ODC_TEXTURE_PREVIEW,
            Common.FrameType.FRAME_PREVIEW,
            algoParam
        )
        checkGlError("bst dc init")
        mInited = true
    }

    override fun dInit() {
        // Skipping when not set up keeps dinit from being sent for a feature that was never
        // registered.
        if (!mInited) return

        val lcafManager = CameraServicesImpl.instance().lcafManager
        lcafManager.dinit( Common.FEATURE.BST_ODC_TEXTURE_PREVIEW, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    override fun getAlgoPreviewType(): Int {
        // Without params this reports -1 rather than any value from bstDC.
        return mParams?.bstDC ?: -1
    }

    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        val outputTextures = mOutPutTextures
        val params = mParams
        if (mInited && outputTextures != null && params != null) {
            val frameMetaData = FrameMetadata.Builder()
                .textureId(textureId)
                .width(width)
                .height(height)
                .rotation(params.orientation)
                .outputTextureId(outputTextures[outputIndex])
                .feature(Common.FEATURE.BST_ODC_TEXTURE_PREVIEW)
                .build()

            val lcafManager = CameraServicesImpl.instance().lcafManager
            // The return code is not read, so a frame that reaches this call always reports its
            // output index, whatever the manager returned.
            lcafManager.doProcess(frameMetaData)
            checkGlError("process DC")
            if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()
                && outputIndex != TexAlgoManager.TEX_INDEX_INVAILD
            ) {
                val tsStep = mInfo.processingFrameTsStep
                dumpPreviewInfo(
                    mInfo.processingFrameDebug,
                    """
                        
                        
                        [bst_dc]$tsStep:
                          width:$width height:$height
                          rotation:${mParams!!.orientation}
                        """.trimIndent()
                )
                dumpFrame(
                    width, height,
                    "${tsStep}_bst_dc_w"
                            + width
                            + "_h"
                            + height,
                    mOutPutTextures!![outputIndex]
                )
            }
            return outputIndex
        }
        return TexAlgoManager.TEX_INDEX_INVAILD
    }



    companion object {
        @JvmField
        val TAG = Log.Tag("BstDCTexProcessor")
    }
}
