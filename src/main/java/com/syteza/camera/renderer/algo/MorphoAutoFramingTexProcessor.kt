/*
 * Reframes the camera preview around detected faces using the MORPHO_AUTO_FRAMING feature of the
 * shared LCAFManager. init and dInit are guarded by mInited, so repeated calls do nothing, and
 * process refuses to run until init has finished. Frames take one of two paths, picked by
 * mParams.vlogAutoFraming. process writes into mOutPutTextures[outputIndex] at the input size,
 * while processWithId writes into a caller-given texture at a separate output size. Both paths
 * send the face count and face rectangles from mParams with each frame.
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

class MorphoAutoFramingTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {

    companion object {
        @JvmField
        val TAG = Log.Tag("MorphoAutoFramingTexProcessor")
    }

    /**
     * Width and height are only logged. The feature is set up once with a default
     * MorphoAutoFramingParam, and mInited is set only after init and the GL error check return.
     */
    override fun init(width: Int, height: Int) {
        Log.d(TAG, "init width = $width, height = $height");
        if (mInited) {
            return
        }
        val lcafManager: LCAFManager = CameraServicesImpl.instance().getLCAFManager()
        val feature: Common.FEATURE = Common.FEATURE.MORPHO_AUTO_FRAMING
        val param1 = Common.MorphoAutoFramingParam()
        lcafManager.init(feature, Common.FrameType.FRAME_PREVIEW, param1)
        checkGlError("foto beauty init")
        mInited = true
    }

    /**
     * Tears down only what init set up; afterwards process returns TEX_INDEX_INVAILD until init
     * runs again.
     */
    override fun dInit() {
        if (!mInited) {
            return
        }
        val feature: Common.FEATURE = Common.FEATURE.MORPHO_AUTO_FRAMING
        CameraServicesImpl.instance().getLCAFManager().dinit(feature, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    override fun getAlgoPreviewType(): Int {
        // Reports mParams.autoFraming, or -1 while mParams is null.
        return mParams?.autoFraming?:-1
    }

    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        Log.d(TAG, "process")
        // Any missing precondition, including a null facesArr, makes the frame fall through with
        // TEX_INDEX_INVAILD instead of rendering.
        if (!mInited || mOutPutTextures == null || mParams == null || mParams?.facesArr == null) {
            return TexAlgoManager.TEX_INDEX_INVAILD
        } else {
            // A vlogAutoFraming of ON turns off this indexed path. processWithId still runs for
            // any value except OFF.
            if (mParams!!.vlogAutoFraming == PreviewParams.ON) {
                return TexAlgoManager.TEX_INDEX_INVAILD
            }
            val builder: FrameMetadata.Builder = FrameMetadata.Builder()
                .textureId(textureId)
                .width(width)
                .height(height)
                .outWidth(width)
                .outHeight(height)
            // outputIndex picks the target from mOutPutTextures, and id is passed on as the camera
            // id.
            builder.outputTextureId(mOutPutTextures!!.get(outputIndex))
                .feature(Common.FEATURE.MORPHO_AUTO_FRAMING)
                .setCameraId(id)
                .frameType(Common.FrameType.FRAME_PREVIEW)
                .setFaceNum(mParams!!.faceNums)
                .setFaceRect(mParams!!.facesArr)
            val metadata = builder.build()
            // The doProcess result is not kept here; the output lives in the chosen output
            // texture.
            CameraServicesImpl.instance().getLCAFManager().doProcess(metadata)

            checkGlError("processMorphoAutoFraming")

            if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() &&
                outputIndex != TexAlgoManager.TEX_INDEX_INVAILD) {
                val debugTarget = mInfo.processingFrameDebug
                val frameId = mInfo.processingFrameTsStep
                dumpPreviewInfo(
                    debugTarget,
                    "\n\n[morph_auto_framing]" +
                            "$frameId:" +
                            "\n  width:${width} height:${height}" +
                            "\n  outWidth:${width} outHeight:${height}" +
                            "\n  cameraId:${id}" +
                            "\n  faceNums:${mParams!!.faceNums}" +
                            "\n  facesRect:${mParams!!.facesArr}"
                )
                dumpFrame(
                    width,
                    height,
                    "${frameId}" + "_morph_auto_framing" + "_w${width}_h${height}",
                    mOutPutTextures!!.get(outputIndex)
                )
            }
            return outputIndex
        }
    }

    override fun processWithId(
        textureId: Int,
        outputTextureId: Int,
        id: Int,
        width: Int,
        height: Int,
        outWidth: Int,
        outHeight: Int,
    ): Int {
        Log.d(TAG, "process")
        // This path checks neither mInited nor facesArr and reads mParams with !!, so mParams must
        // be set before it is called. With vlogAutoFraming OFF it returns TEX_INDEX_INVAILD
        // without touching the frame.
        if (mParams!!.vlogAutoFraming == PreviewParams.OFF) {
            return TexAlgoManager.TEX_INDEX_INVAILD
        }
        val builder: FrameMetadata.Builder = FrameMetadata.Builder()
            .textureId(textureId)
            .width(width)
            .height(height)
            .outWidth(outWidth)
            .outHeight(outHeight)
            .outputTextureId(outputTextureId)
            .feature(Common.FEATURE.MORPHO_AUTO_FRAMING)
            .setCameraId(id)
            .frameType(Common.FrameType.FRAME_PREVIEW)
            .setFaceNum(mParams!!.faceNums)
            .setFaceRect(mParams!!.facesArr)
        val metadata = builder.build()
        CameraServicesImpl.instance().getLCAFManager().doProcess(metadata)

        checkGlError("processMorphoAutoFraming")

        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() &&
            outputTextureId != TexAlgoManager.TEX_INDEX_INVAILD) {
            val debugTarget = mInfo.processingFrameDebug
            val frameId = mInfo.processingFrameTsStep
            dumpPreviewInfo(
                debugTarget,
                "\n\n[morph_auto_framing_vlog]" +
                        "$frameId:" +
                        "\n  width:${width} height:${height}" +
                        "\n  outWidth:${outWidth} outHeight:${outHeight}" +
                        "\n  cameraId:${id}" +
                        "\n  faceNums:${mParams!!.faceNums}" +
                        "\n  facesRect:${mParams!!.facesArr}"
            )
            // The dump uses outWidth by outHeight because the output texture may differ in size
            // from the input.
            dumpFrame(
                outWidth,
                outHeight,
                "${frameId}" + "_morph_auto_framing_vlog" + "_${outWidth}*${outHeight}",
                outputTextureId
            )
        }
        // Returns the output texture id it was given, not an index into mOutPutTextures.
        return outputTextureId
    }

}
