/*
 * Runs HDR-scene detection on preview textures through the shared LCAFManager. init registers the
 * feature once with the frame size. Each process call resends the per-frame parameters through
 * setParam and builds a FrameMetadata around the input texture. It runs doProcess only on every
 * COUNT_THREAD-th call, then reports the scene values held in mArcHdrCheckerScene through
 * hdrCallBack. process never hands back an output index.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.app.AppFeatures
import com.syteza.camera.app.CameraDeviceInfo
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
import java.util.HashMap

class ArcsoftHdrCheckerTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {
    companion object {
        @JvmField
        val TAG = Log.Tag("ArcsoftHdrCheckerTexProcessor")
    }

    /**
     * Calls to process since the last dInit; it decides which calls reach doProcess.
     */
    private var count = 0
    /**
     * Passed to the builder on each frame and read back under the keys hdrScene, evArray and
     * HDRDConfVal. On skipped frames, whatever the map last held is reported again.
     */
    private val mArcHdrCheckerScene = HashMap<String, Any>()
    /**
     * With a value of 5, doProcess runs when count is 0, 5, 10, and so on.
     */
    private val COUNT_THREAD = 5

    override fun init(width: Int, height: Int) {
        if (mInited) {
            return
        }
        // At init the camera is marked as rear. Only the frame size and the texture-support
        // feature flag are set here.
        val hdrCheckerParam = Common.arcsoftHdrcheckerODMParam().apply {
            this.width = width
            this.height = height
            this.isFront = false
            this.useTexture = AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT)
        }
        CameraServicesImpl.instance().getLCAFManager().init(
            Common.FEATURE.ARCSOFT_HDRCHECKER_TEXTURE,
            Common.FrameType.FRAME_PREVIEW,
            hdrCheckerParam
        )
        // Guards against registering twice; dInit clears it.
        mInited = true
    }

    /**
     * Dereferences mParams with !!, so it must only be called once mParams is set, as process
     * checks.
     */
    fun setParam(id: Int) {
        val hdrCheckerParam = Common.arcsoftHdrcheckerODMParam().apply {
            this.faceNum = mParams!!.faceNums
            this.iso = mParams!!.iso
            // The camera counts as front only when id equals the front main camera id parsed as an
            // integer.
            this.isFront = id == Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId())
            this.cameraId = id
        }
        CameraServicesImpl.instance().getLCAFManager().setParam(
            Common.FEATURE.ARCSOFT_HDRCHECKER_TEXTURE,
            Common.FrameType.FRAME_PREVIEW,
            true,
            hdrCheckerParam
        )
        mInited = true
    }

    override fun dInit() {
        if (!mInited) {
            return
        }
        // Resetting means the first frame after the next init goes through doProcess.
        count = 0
        CameraServicesImpl.instance().getLCAFManager().dinit(
            Common.FEATURE.ARCSOFT_HDRCHECKER_TEXTURE,
            Common.FrameType.FRAME_PREVIEW
        )
        mInited = false
    }

    /**
     * 获取当前算法需要执行的预览流类型
     */
    override fun getAlgoPreviewType(): Int {
        return mParams?.hdrChecker ?: -1
    }

    override fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int): Int {
        if (!mInited || mOutPutTextures == null || mParams == null) {
            return TexAlgoManager.TEX_INDEX_INVAILD
        }
        setParam(id)
        // The final preview stream is passed with rotation 0; other streams use the device
        // orientation from mParams.
        val rotation: Int = if (isFinalPreview(id)) {
            0
        } else {
            mParams!!.orientation
        }
        val frameMetadata = FrameMetadata.Builder()
            .textureId(textureId)
            .width(width)
            .height(height)
            .rotation(rotation)
            .outputTextureId(mOutPutTextures!![outputIndex])
            .feature(Common.FEATURE.ARCSOFT_HDRCHECKER_TEXTURE)
            .setFaceNum(mParams!!.faceNums)
            .frameType(Common.FrameType.FRAME_PREVIEW)
            .color(Common.FrameColor.NV21)
            .ArcHdrCheckerScene(mArcHdrCheckerScene)
            .iso(mParams!!.iso)
            .setCameraId(id)
            .hdrValue(mParams!!.hdrValue.ordinal)
            .build()
        val lcafManager: LCAFManager = CameraServicesImpl.instance().getLCAFManager()
        // Example: calls 0 to 9 run doProcess only at counts 0 and 5; mProcessResult keeps its old
        // value in between.
        if (count % COUNT_THREAD == 0) {
            mProcessResult = lcafManager.doProcess(frameMetadata)
        }
        // The counter advances after the check. The hdrCallBack below fires on every call, whether
        // or not doProcess ran this time.
        count++
        mParams!!.hdrCallBack?.onHDRChange(
            mArcHdrCheckerScene["hdrScene"] as Boolean,
            mArcHdrCheckerScene["evArray"] as IntArray,
            mArcHdrCheckerScene["HDRDConfVal"] as FloatArray
        )
        checkGlError("processHdrchecker")
        // Dumps need the debug switch and a valid outputIndex. The frame dumped is the input
        // textureId, not an output texture.
        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled() && outputIndex != TexAlgoManager.TEX_INDEX_INVAILD) {
            val processingFrameTsStep = mInfo.processingFrameTsStep
            dumpPreviewInfo(
                mInfo.processingFrameDebug,
                "\n\n[acr_hdrchecker]" + processingFrameTsStep + ":" + "\n  width:" + width + " height:" + height + "\n  rotation:" + rotation +
                        "\n  zoom:" + mParams!!.zoom + "\n  faceNum:" + mParams!!.faceNums + "\n  hdrChecker:" + mArcHdrCheckerScene
            )
            dumpFrame(
                width, height,
                processingFrameTsStep + "_arc_hdrchecker_w" + width + "_h" + height, textureId
            )
        }

        // Always invalid, whatever doProcess returned.
        return TexAlgoManager.TEX_INDEX_INVAILD
    }
}
