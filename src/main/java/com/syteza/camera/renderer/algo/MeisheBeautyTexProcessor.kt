/*
 * Applies a beauty effect to camera preview textures through the shared LCAFPreviewHolder under
 * FLAG_BEAUTY. init registers the feature with the application context, dInit unregisters it, and
 * process runs between them once per frame. For each frame, process turns the camera id and
 * mParams (orientation, beauty level) into FrameMetadata. It sends the beauty level with setParam,
 * then renders from textureId into mOutPutTextures[outputIndex]. process reads mParams and
 * mOutPutTextures with !!, so both must be set before it is called.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.basepreview.LCAFPreviewHolder
import com.syteza.camera.renderer.Info
import com.syteza.camera.ui.gl.util.checkGlError
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.util.AndroidContext

class MeisheBeautyTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {

    companion object {
        val TAG = Log.Tag("MeisheBeautyTexProcessor")
    }

    /**
     * Reports mParams.switchBeauty as the preview type, or -1 while mParams is null.
     */
    override fun getAlgoPreviewType(): Int {
        return mParams?.switchBeauty ?: -1
    }


    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        Log.d(TAG, "mInfo.getMainCameraId()=" + mInfo.mainCameraId)
        // A main camera id of 1 is treated as the front camera; any other id takes the back-camera
        // rotations.
        val isFrontCamera: Boolean = (mInfo.mainCameraId == 1)
        val builder: FrameMetadata.Builder = FrameMetadata.Builder()
            .textureId(textureId)
            .width(width)
            .height(height)
        val orientationValue: Int
        // When isFinalPreview(id) holds, the frame is sent unrotated and the orientation table is
        // skipped.
        if (isFinalPreview(id)) {
            orientationValue = 0
        } else {
            // Rotation depends on the device orientation and on which camera is in use
            when (mParams!!.orientation) {
                0 -> orientationValue = if (isFrontCamera)
                        270
                    else
                        90
                90 -> orientationValue = if (isFrontCamera)
                        0
                    else
                        180
                180 -> orientationValue = if (isFrontCamera)
                        90
                    else
                        270
                270 -> orientationValue = if (isFrontCamera)
                        180
                    else
                        0
                else -> orientationValue = 0
            }
        }
        builder.rotation(orientationValue)
        builder.outputTextureId(mOutPutTextures!![outputIndex])
        builder.frameType(Common.FrameType.FRAME_PREVIEW)
        builder.setBeautyLevel(mParams!!.beautyLevel)
        val metadata = builder.build()
        val config = Common.FeatureControl()
        Log.d(TAG, "process beautyLevel = " + metadata.beautyLevel)
        // The beauty level is pushed with setParam on every frame, ahead of renderPreview, each
        // time with a new default FeatureControl.
        LCAFPreviewHolder.getInstance().setParam(LCAFPreviewHolder.FLAG_BEAUTY, config, 0, metadata.beautyLevel)
        LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_BEAUTY, metadata)
        checkGlError("process Meishe Beauty")

        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() &&
            outputIndex != TexAlgoManager.TEX_INDEX_INVAILD) {
            val debugTarget = mInfo.processingFrameDebug
            val frameId = mInfo.processingFrameTsStep
            dumpPreviewInfo(
                debugTarget,
                "\n\n[meishe_beauty]" +
                        "$frameId:" +
                        "\n  width:${width} height:${height}" +
                        "\n  rotation:${orientationValue}" +
                        "\n  effectId:${mParams!!.filterId}"
            )
            dumpFrame(
                width,
                height,
                "${frameId}" + "meishe_beauty" + "${width}_h${height}",
                mOutPutTextures!![outputIndex]
            )
        }
        // The rendered result is in mOutPutTextures[outputIndex], so the same index is handed back
        // to the caller.
        return outputIndex
    }


    override fun init(width: Int, height: Int) {
        val control = Common.FeatureControl()
        Log.d(TAG, "meishe beauty init")
        LCAFPreviewHolder.getInstance().init(
            LCAFPreviewHolder.FLAG_BEAUTY, AndroidContext.instance().get(), control
        )
    }

    override fun dInit() {
        val control = Common.FeatureControl()
        LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_BEAUTY, control)
    }
}
