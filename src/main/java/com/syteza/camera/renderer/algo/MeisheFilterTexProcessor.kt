/*
 * Applies a colour filter chosen by mParams.filterId to preview textures through LCAFPreviewHolder
 * under FLAG_FILTER. init registers the feature, process renders each frame from textureId into
 * mOutPutTextures[outputIndex], and dInit releases it. process dereferences mParams and
 * mOutPutTextures with !!, so both must be set first.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.basepreview.LCAFPreviewHolder
import com.syteza.camera.renderer.Info
import com.syteza.camera.ui.gl.util.checkGlError
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.util.AndroidContext

class MeisheFilterTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {

    /**
     * Width and height are not used; only the holder's FLAG_FILTER feature is set up, with the
     * application context and a default FeatureControl.
     */
    override fun init(width: Int, height: Int) {
        val control = Common.FeatureControl()
        LCAFPreviewHolder.getInstance().init(
            LCAFPreviewHolder.FLAG_FILTER, AndroidContext.instance().get(), control
        )
    }


    override fun getAlgoPreviewType(): Int {
        // Active only for a positive filterId. Null params, or an id of 0 or below, give OFF;
        // otherwise the type is the fixed value ON.
        return if ((mParams?.filterId ?: 0) > 0) {
            PreviewParams.ON
        } else {
            PreviewParams.OFF
        }
    }

    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        val builder: FrameMetadata.Builder = FrameMetadata.Builder()
            .textureId(textureId)
            .width(width)
            .height(height)
        // Unlike the beauty processor, the device orientation goes through unchanged, with no
        // front/back table; final-preview frames still get 0.
        val orientation: Int = if (isFinalPreview(id)) {
            0
        } else {
            mParams!!.orientation
        }
        builder.rotation(orientation)
        builder.outputTextureId(mOutPutTextures!![outputIndex])
        builder.frameType(Common.FrameType.FRAME_PREVIEW)
        // The filter to apply is chosen by passing filterId as the effect id; no setParam call is
        // made before rendering.
        builder.effectId(mParams!!.filterId)
        val metadata = builder.build()
        LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_FILTER, metadata)
        checkGlError("process Meishe Filter")

        // Debug output is written only when all-preview dumping is on and outputIndex is not
        // TEX_INDEX_INVAILD. The dump file is named by frame step and size.
        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() &&
            outputIndex != TexAlgoManager.TEX_INDEX_INVAILD) {
            val debugTarget = mInfo.processingFrameDebug
            val frameId = mInfo.processingFrameTsStep
            dumpPreviewInfo(
                debugTarget,
                "\n\n[meishe_filter]" +
                        "$frameId:" +
                        "\n  width:${width} height:${height}" +
                        "\n  rotation:${orientation}" +
                        "\n  effectId:${mParams!!.filterId}"
            )
            dumpFrame(
                width,
                height,
                "${frameId}" + "_meishe_filter" + "_w${width}_h${height}",
                mOutPutTextures!![outputIndex]
            )
        }
        return outputIndex
    }


    /**
     * Calls unInit for FLAG_FILTER to release what init allocated.
     */
    override fun dInit() {
        val control = Common.FeatureControl()
        LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_FILTER, control)
    }

}
