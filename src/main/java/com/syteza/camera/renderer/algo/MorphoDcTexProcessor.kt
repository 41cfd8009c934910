/*
 * Runs the MROPHO_DC_TEXTURE_PREVIEW feature of the shared LCAFManager on preview textures. init
 * and dInit flip mInited, so each does its work only once per cycle, and process does nothing
 * until init has run. Each frame passes orientation, zoom, camera id and face count from mParams
 * and renders into mOutPutTextures[outputIndex]. The manager's result is kept in mProcessResult.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.LCAFManager
import com.syteza.camera.renderer.Info
import com.syteza.camera.ui.gl.util.checkGlError
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo

class MorphoDcTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {

    companion object {
        @JvmField
        val TAG = Log.Tag("MorphoDCTexProcessor")
    }

    /**
     * Width and height are only logged; the feature is set up with a default MorphoDcParam.
     */
    override fun init(width: Int, height: Int) {
        Log.d(TAG, "init width = $width, height = $height");
        if (mInited) {
            return
        }
        val lcafManager: LCAFManager = CameraServicesImpl.instance().getLCAFManager()
        val param1 = Common.MorphoDcParam()
        lcafManager.init(Common.FEATURE.MROPHO_DC_TEXTURE_PREVIEW, Common.FrameType.FRAME_PREVIEW, param1)
        checkGlError("morpho dc init")
        mInited = true
    }

    override fun dInit() {
        if (!mInited) {
            return
        }
        val feature: Common.FEATURE = Common.FEATURE.MROPHO_DC_TEXTURE_PREVIEW
        CameraServicesImpl.instance().getLCAFManager().dinit(feature, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    /**
     * Reports mParams.morphoDC, or -1 while mParams is null.
     */
    override fun getAlgoPreviewType(): Int {
        return mParams?.morphoDC?:-1
    }

    override fun process(textureId: Int, outputIndex: Int, cameraId: Int, width: Int, height: Int): Int {
        // Unlike auto framing, no face rectangles are needed, so a null facesArr does not block
        // the frame.
        if (!mInited || mOutPutTextures == null || mParams == null) {
            return TexAlgoManager.TEX_INDEX_INVAILD
        }
        val builder: FrameMetadata.Builder = FrameMetadata.Builder().textureId(textureId)
            .width(width)
            .height(height)
            .rotation(mParams!!.orientation)
            .outputTextureId(mOutPutTextures!!.get(outputIndex))
            .setZoom(mParams!!.zoom)
            .setCameraId(cameraId)
            .setFaceNum(mParams!!.faceNums)
            .frameType(Common.FrameType.FRAME_PREVIEW)
            .feature(Common.FEATURE.MROPHO_DC_TEXTURE_PREVIEW)
        val metadata = builder.build()
        // The doProcess return value is stored in the inherited mProcessResult, so it stays
        // readable after process returns.
        mProcessResult = CameraServicesImpl.instance().getLCAFManager().doProcess(metadata)
        checkGlError("process DC")

        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() &&
            outputIndex != TexAlgoManager.TEX_INDEX_INVAILD) {
            val debugTarget = mInfo.processingFrameDebug
            val frameId = mInfo.processingFrameTsStep
            dumpPreviewInfo(
                debugTarget,
                "\n\n[morph_dc]" +
                        "$frameId:" +
                        "\n  width:${width} height:${height}" +
                        "\n  outWidth:${width} outHeight:${height}" +
                        "\n  rotation:${mParams!!.orientation}" +
                        "\n  zoom:${mParams!!.zoom}" +
                        "\n  faceNums:${mParams!!.faceNums}"
            )
            // The frame dump reads the output texture at the input size, which is also the output
            // size here.
            dumpFrame(
                width,
                height,
                "${frameId}" + "_morph_dc" + "_w${width}_h${height}",
                mOutPutTextures!!.get(outputIndex)
            )
        }
        return outputIndex
    }
}
