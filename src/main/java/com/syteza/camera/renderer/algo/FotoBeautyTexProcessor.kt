/*
 * Applies face beauty to preview textures through the PAD_BEAUTY feature of the shared lcaf
 * manager. init registers the feature with the preview size and camera 0 and sets mInited. process
 * then renders into the base class's output texture at the given index, but only when beauty is
 * turned up and at least one face is present. A failed render or any missing piece returns
 * TEX_INDEX_INVAILD, and dInit unregisters the feature.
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

class FotoBeautyTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {
    override fun process(
        textureId: Int,
        outputIndex: Int,
        id: Int,
        width: Int,
        height: Int
    ): Int {
        val outputTextures = mOutPutTextures
        val params = mParams
        if (mInited && outputTextures != null && params != null) {
            // With beauty level 0 or no detected face the pass is skipped entirely; for example,
            // beautyLevel 3 with faceNums 0 still returns TEX_INDEX_INVAILD.
            if (params.beautyLevel > 0
                && params.faceNums > 0
            ) {
                checkGlError("processFotoBeauty_start")
                val frameMetaData = FrameMetadata.Builder()
                    .textureId(textureId)
                    .width(width)
                    .height(height)
                    .outputTextureId(mOutPutTextures!![outputIndex])
                    .feature(Common.FEATURE.PAD_BEAUTY)
                    .setBeautyLevel(mParams!!.beautyLevel)
                    .setCameraId(id)
                    .frameType(Common.FrameType.FRAME_PREVIEW)
                    .build()
                mProcessResult =
                    CameraServicesImpl.instance().lcafManager.doProcess(frameMetaData)
                // Returning before the GL error check and the dump means a failed frame is never
                // dumped.
                if (mProcessResult != 0) {
                    return TexAlgoManager.TEX_INDEX_INVAILD
                }
                checkGlError("processFotoBeauty")
                if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()
                    && outputIndex != TexAlgoManager.TEX_INDEX_INVAILD
                ) {
                    val tsStep = mInfo.processingFrameTsStep
                    dumpPreviewInfo(
                        mInfo.processingFrameDebug,
                        """
                            
                            
                            [foto_beauty]$tsStep:
                              width:$width height:$height
                              beautyLevel:${mParams!!.beautyLevel}
                              cameraId:$id
                            """.trimIndent()
                    )
                    dumpFrame(
                        width, height,
                        "${tsStep}_foto_beauty_w"
                                + width
                                + "_h"
                                + height,
                        mOutPutTextures!![outputIndex]
                    )
                }
                // Success hands back the same index, telling the caller that the output texture at
                // that slot holds the beautified frame.
                return outputIndex
            }
        }
        return TexAlgoManager.TEX_INDEX_INVAILD
    }



    override fun init(width: Int, height: Int) {
        if (mInited) {
            return
        }
        val lcafManager = CameraServicesImpl.instance().lcafManager
        val feature = Common.FEATURE.PAD_BEAUTY
        val algoParam = Common.PadBeautyParam()
        // The size passed to the first init call is the one the feature keeps, since later calls
        // return early until dInit.
        algoParam.previewWidth = width
        algoParam.previewHeight = height
        algoParam.cameraId = 0
        lcafManager.init(feature, Common.FrameType.FRAME_PREVIEW,algoParam)
        checkGlError("foto beauty init")
        mInited = true
    }

    override fun dInit() {
        if (!mInited) return

        val lcafManager = CameraServicesImpl.instance().lcafManager
        lcafManager.dinit(Common.FEATURE.PAD_BEAUTY, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    override fun getAlgoPreviewType(): Int {
        // Reports switchBeauty from params, or -1 when there are none.
        return if (mParams != null) mParams!!.switchBeauty else -1
    }

    companion object {
        @JvmField
        val TAG = Log.Tag("FotoBeautyTexProcessor")
    }
}
