/*
 * Applies a preview filter effect through the BST_FILTER feature of the shared lcaf manager,
 * chosen by the filterId in the current params. init registers the feature with no extra parameter
 * and sets mInited. Both render paths then require mInited, params and the base class's output
 * textures, and do nothing unless filterId is positive. process draws into an output texture
 * picked by index and can dump debug info, while processWithId draws into a texture id the caller
 * supplies and returns that id. dInit unregisters the feature and clears the flag.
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

class BstFilterTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {
    override fun init(width: Int, height: Int) {
        // Returning early keeps the feature from being registered twice before dInit.
        if (mInited) {
            return
        }
        val lcafManager = CameraServicesImpl.instance().lcafManager
        lcafManager.init(
            Common.FEATURE.BST_FILTER,
            Common.FrameType.FRAME_PREVIEW,
            null
        )
        checkGlError("bst filter init")
        mInited = true
    }

    override fun dInit() {
        if (!mInited) return

        val lcafManager = CameraServicesImpl.instance().lcafManager
        lcafManager.dinit(Common.FEATURE.BST_FILTER, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    override fun getAlgoPreviewType(): Int {
        // Reports ON only while a positive filterId is set. Gives OFF when the id is zero,
        // negative or there are no params.
        return if ((mParams?.filterId ?: 0) > 0) PreviewParams.ON
        else PreviewParams.OFF
    }

    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        val outputTextures = mOutPutTextures
        val params = mParams
        if (mInited && outputTextures != null && params != null) {
            // A filterId of zero or less means no filter, so the frame falls through to
            // TEX_INDEX_INVAILD without calling the manager.
            if (params.filterId > 0) {
                // The final preview is already upright, so no rotation is applied there
                val rotation = if (isFinalPreview(id)) 0 else mParams!!.orientation
                val frameMetaData = FrameMetadata.Builder()
                    .textureId(textureId)
                    .width(width)
                    .height(height)
                    .rotation(rotation)
                    .outputTextureId(outputTextures[outputIndex])
                    .feature(Common.FEATURE.BST_FILTER)
                    .frameType(Common.FrameType.FRAME_PREVIEW)
                    .effectId(mParams!!.filterId)
                    .build()

                val lcafManager = CameraServicesImpl.instance().lcafManager
                // The result is stored in mProcessResult but not checked here, so a frame that
                // reaches this call reports outputIndex.
                mProcessResult = lcafManager.doProcess(frameMetaData)
                checkGlError("process BST Filter")
                // Dumps only when the debug switch is on and the index is valid, since the index
                // picks the texture that gets dumped.
                if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()
                    && outputIndex != TexAlgoManager.TEX_INDEX_INVAILD
                ) {
                    val tsStep = mInfo.processingFrameTsStep
                    dumpPreviewInfo(
                        mInfo.processingFrameDebug,
                        """
                            
                            
                            [bst_filter]$tsStep:
                              width:$width height:$height
                              rotation:$rotation
                              effectId:${mParams!!.filterId}
                            """.trimIndent()
                    )
                    dumpFrame(
                        width, height,
                        "${tsStep}_bst_filter_w"
                                + width
                                + "_h"
                                + height,
                        mOutPutTextures!![outputIndex]
                    )
                }
                return outputIndex
            }
        }
        return TexAlgoManager.TEX_INDEX_INVAILD
    }



    /**
     * Does the same filter pass as process, but the target is a raw texture id the caller owns
     * instead of an index into mOutPutTextures, and no debug dump is made.
     */
    override fun processWithId(
        textureId: Int, outputTextureId: Int, id: Int,
        width: Int, height: Int, outWidth: Int, outHeight: Int
    ): Int {
        val outputTextures = mOutPutTextures
        val params = mParams
        if (mInited && outputTextures != null && params != null) {
            if (params.filterId > 0) {
                // Rotation follows the same rule as process: 0 for the final preview, and the
                // params orientation otherwise.
                val frameMetaData = FrameMetadata.Builder()
                    .textureId(textureId)
                    .width(width)
                    .height(height)
                    .rotation(if (isFinalPreview(id)) 0 else mParams!!.orientation)
                    .outputTextureId(outputTextureId)
                    .feature(Common.FEATURE.BST_FILTER)
                    .frameType(Common.FrameType.FRAME_PREVIEW)
                    .effectId(mParams!!.filterId)
                    .build()

                val lcafManager = CameraServicesImpl.instance().lcafManager
                lcafManager.doProcess(frameMetaData)
                checkGlError("process BST Filter")
                // Returns the texture id itself, so a success value here is a GL texture name
                // rather than an index, while failure is still TEX_INDEX_INVAILD.
                return outputTextureId
            }
        }
        return TexAlgoManager.TEX_INDEX_INVAILD
    }

    companion object {
        @JvmField
        val TAG = Log.Tag("BstFilterTexProcessor")
    }
}
