/*
 * Drives single-camera bokeh on preview textures, passing blur level, face count, face rectangles,
 * rotation and camera id to the lcaf manager for each frame. mFrameCount and mReleasedWhileIdle
 * link deInitAccordingToUIStatus with process. The first counts calls made while blur is zero;
 * once it passes LIMIT_FRAME_COUNT_MAX, the feature is unregistered and the flag is set. The next
 * process call sees the flag and runs init again before rendering. Any frame that process renders
 * resets the count, so only an unbroken run of idle calls triggers the release.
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

/**
 * Single-camera bokeh over preview textures through the BST_SINGLE_BOKEH feature. It can release
 * itself after a run of zero blur levels, and sets itself up again on the next frame it processes.
 */
class BstSingleBokehTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {
    /**
     * Counts deInitAccordingToUIStatus calls made with blur off and no rendered frame in between;
     * process sets it back to 0.
     */
    private var mFrameCount = 0
    private var LIMIT_FRAME_COUNT_MAX = 20
    /**
     * Set only by the idle release, so process re-runs init only after that path and not after an
     * explicit dInit.
     */
    private var mReleasedWhileIdle = false

    override fun init(width: Int, height: Int) {
        if (mInited) {
            return
        }
        val lcafManager = CameraServicesImpl.instance().lcafManager
        val surround3DParam = Common.BstSingleBokehParam()
        surround3DParam.isTexPreview = true
        // Falls back to level 0 when params are not set yet.
        surround3DParam.level = if (mParams != null) mParams!!.blurLevel else 0
        surround3DParam.cameraId = 0
        val feature  = Common.FEATURE.BST_SINGLE_BOKEH
        Log.d(TAG, "BstTexPro init width = " + width + ", height = " + height + "cameraId = " + surround3DParam.cameraId)
        lcafManager.init(
            feature,
            Common.FrameType.FRAME_PREVIEW,
            surround3DParam
        )
        checkGlError("bst singlebokeh tex init")
        mInited = true
    }

    override fun dInit() {
        if (!mInited) return

        val lcafManager = CameraServicesImpl.instance().lcafManager
        lcafManager.dinit(Common.FEATURE.BST_SINGLE_BOKEH, Common.FrameType.FRAME_PREVIEW)
        mInited = false
    }

    override fun deInitAccordingToUIStatus() {
        // The blur level must be zero or below and the UI flag must be set; if either fails, the
        // count is left as it is rather than reset.
        if (mParams!!.blurLevel <= 0 && mParams!!.bstSingleBokehLevelIsZero) {
            mFrameCount++
            Log.d(TAG, "BstSingleBokeh [deInitAccordingToUIStatus] mFrameCount = $mFrameCount")
            // With a limit of 20 the count must reach 21, so the release happens on the 21st
            // qualifying call with no processed frame in between.
            if (mFrameCount > LIMIT_FRAME_COUNT_MAX && mParams!!.blurLevel <= 0) {
                val lcafManager = CameraServicesImpl.instance().lcafManager
                lcafManager.dinit(
                    Common.FEATURE.BST_SINGLE_BOKEH,
                    Common.FrameType.FRAME_PREVIEW
                )
                mFrameCount = 0
                mInited = false
                mReleasedWhileIdle = true
                // Clearing the UI flag stops further counting until it is set again, so dinit is
                // not repeated on every later call.
                if (mParams != null) mParams!!.bstSingleBokehLevelIsZero = false
            }
        }
    }

    override fun getAlgoPreviewType(): Int {
        return mParams?.bstSinglebokeh ?: -1
    }

    override fun process(textureId: Int, outputIndex: Int, cameraId: Int, width: Int, height: Int): Int {
        // Re-registers the feature on the first frame after an idle release, using this frame's
        // size.
        if (!mInited && mReleasedWhileIdle) {
            mReleasedWhileIdle = false
            init(width, height)
        }
        val outputTextures = mOutPutTextures
        val params = mParams
        if (mInited && outputTextures != null && params != null) {
            // A frame being rendered means bokeh is in use, so the idle countdown starts over.
            mFrameCount = 0
            val frameMetaData = FrameMetadata.Builder()
                .textureId(textureId)
                .width(width)
                .height(height)
                .rotation(params.rotation)
                .outputTextureId(outputTextures[outputIndex])
                .setBlurLevel(mParams!!.blurLevel)
                .setFaceNum(mParams!!.faceNums)
                .setFaceRect(mParams!!.facesArr)
                .setIsTexPreview(true)
                .frameType(Common.FrameType.FRAME_PREVIEW)
                .feature(Common.FEATURE.BST_SINGLE_BOKEH)
                .setCameraId(cameraId)
                .build()

            val lcafManager = CameraServicesImpl.instance().lcafManager
            mProcessResult = lcafManager.doProcess(frameMetaData)
            checkGlError("process bst singlebokeh tex")
            if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()
                && outputIndex != TexAlgoManager.TEX_INDEX_INVAILD
            ) {
                val tsStep = mInfo.processingFrameTsStep
                dumpPreviewInfo(
                    mInfo.processingFrameDebug,
                    """
                        
                        
                        [bst_bokeh]$tsStep:
                          width:$width height:$height
                          rotation:${mParams!!.rotation}
                          blurLevel:${mParams!!.blurLevel}
                          faceNums:${mParams!!.faceNums}
                        """.trimIndent()
                )
                dumpFrame(
                    width, height,
                    "${tsStep}_bst_bokeh_w"
                            + width
                            + "_h"
                            + height,
                    mOutPutTextures!![outputIndex]
                )
            }
            // A nonzero result from the manager marks the frame as failed, even though the debug
            // dump above has already run.
            if (mProcessResult != 0) {
                return TexAlgoManager.TEX_INDEX_INVAILD
            }
            return outputIndex
        }
        return TexAlgoManager.TEX_INDEX_INVAILD
    }

    companion object {
        @JvmField
        val TAG = Log.Tag("BstSingleBokehTex")
    }
}
