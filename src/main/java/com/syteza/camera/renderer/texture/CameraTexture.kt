/*
 * Turns up to five camera inputs into per-camera offscreen textures on the GL thread and hands
 * each one to the algorithm manager. Each InputElement is fed either by its SurfaceTexture as an
 * OES texture or by YUV bytes copied from an Image on another thread. onRender draws every active,
 * unblocked input into its FBO with the OES or YUV shader and keeps the texture id returned by
 * processAlgoTexture. Configuration calls post their changes through runOnGlThread. mBlock and
 * mNeedSkipFrame gate drawing: blockFrame() raises both, the per-camera blockFrame clears mBlock
 * once the active main input is unblocked, and skipping ends after one OES pass or the next YUV
 * copy.
 */
package com.syteza.camera.renderer.texture

import android.graphics.SurfaceTexture
import android.media.Image
import android.opengl.GLES11Ext
import android.opengl.GLES30
import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.LCAFManager
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.InputElement
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.ui.gl.program.ProgramUniform
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.ui.gl.util.MatrixUtils
import com.syteza.camera.ui.gl.util.activeTexture
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.bindVAO
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.drawArrays
import com.syteza.camera.ui.gl.util.texImage2D
import com.syteza.camera.ui.gl.util.texSubImage2D
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.util.ImageCopyHelper
import java.nio.ByteBuffer

class CameraTexture(renderer: IRenderer, mInfo: Info) : Texture(renderer) {

    /**
     * Index of the input treated as main. isMainSurfaceTexture compares against its
     * SurfaceTexture, and onRender reads its isYUV to decide when skipping ends. It is changed
     * only by setActiveCameraId with main true.
     */
    var mMainActiveCameraId = 0
    val mInfo = mInfo


    /**
     * Reset at the start of every onRender and set once any input passes the draw checks, so
     * isReady reports false after a pass that drew nothing.
     */
    private var mCameraReady = false

    /**
     * One slot per camera id from 0 until CAM_NUMS. Methods that index it directly, such as
     * updateInputSize or blockFrame, throw for ids outside that range.
     */
    val mInputElements = Array(CAM_NUMS) { InputElement(it) }

    /**
     * Raised by blockFrame() and lowered by skipFrame(false) or by the end of onRender when the
     * main input is OES. While it is set, onRender still latches OES frames and rebuilds FBOs but
     * draws nothing.
     */
    private var mNeedSkipFrame: Boolean = false

    companion object {
        const val CAM_NUMS: Int = 5
        @JvmField
        val TAG = Log.Tag("CameraTexture")
        const val DEBUG = false
    }

    /**
     * Creates the OES texture and SurfaceTexture only for a slot that has none yet (oesTextureId
     * -1), so repeated calls do nothing. The listener field is read at this moment, so
     * mOnFrameAvailableListener must be assigned before the surface is created for the surface to
     * use it.
     */
    fun createCameraSurface(id: Int) {
        if (id < mInputElements.size && mInputElements.get(id).oesTextureId == -1) {
            mInputElements.get(id).generateOESTexture()
            mInputElements.get(id).surfaceTexture
                ?.setOnFrameAvailableListener(mOnFrameAvailableListener)
        }
    }

    /**
     * Binds each existing SurfaceTexture to its stored OES texture name in the current GL context.
     * Android requires each one to be detached first, as detatchFromGLContext does.
     */
    fun attachFromGLContext() {
        Log.d(TAG, "attachFromGLContext")
        for (element in mInputElements) {
            element.surfaceTexture?.attachToGLContext(element.oesTextureId)
        }
    }

    /**
     * Detaches every SurfaceTexture from the current GL context so attachFromGLContext can attach
     * it again later. Slots without a surface are skipped.
     */
    fun detatchFromGLContext() {
        Log.d(TAG, "detatchFromGLContext")
        for (element in mInputElements) {
            element.surfaceTexture?.detachFromGLContext()
        }
    }

    fun releaseCameraSurface(id: Int) {
        if (id < mInputElements.size && mInputElements.get(id).oesTextureId != -1) {
            mInputElements.get(id).releaseOESTexture()
        }
    }

    /**
     * Returns a new array of CAM_NUMS entries in slot order, with null where no surface has been
     * created.
     */
    fun getSurfaceTexture(): Array<SurfaceTexture?> {
        val textures = arrayOfNulls<SurfaceTexture>(mInputElements.size)
        for (i in 0 until mInputElements.size) {
            textures[i] = mInputElements.get(i).surfaceTexture
        }
        return textures
    }

    var mOnFrameAvailableListener : SurfaceTexture.OnFrameAvailableListener? = null

    /**
     * Starts true, so nothing is drawn until blockFrame(cameraId, isyuv, false) unblocks the
     * active main input. It is volatile because updateYUVData and blockFrame() use it off the GL
     * thread.
     */
    @Volatile
    var mBlock = true
    /**
     * Runs once per render pass. For each slot it first latches OES frames and rebuilds the FBO
     * after a size change, even while drawing is gated. It then draws the input into its FBO if
     * the input is active, unblocked and, for YUV, has data.
     */
    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        mCameraReady = false
        for (input in mInputElements) {

            // Latching every OES input on each pass keeps the SurfaceTexture consuming frames
            // while drawing is skipped. Clearing yuvdata under the input's lock makes
            // getPreviewFrame return null for an input fed this way.
            if (input.isYUV == false) {
                input.surfaceTexture?.updateTexImage()
                input.timestamp = input.surfaceTexture?.timestamp ?: 0L
                synchronized(input) { input.yuvdata = null }
            }
            // newTex makes the next YUV upload use texImage2D, which reallocates the plane
            // textures at the new size, instead of texSubImage2D.
            if (input.sizeChange) {
                input.generateFBO()
                input.sizeChange = false
                input.newTex = true
            }
            if (mBlock || mNeedSkipFrame) {
                Log.d(TAG,"onRender mBlock:$mBlock mNeedSkipFrame:$mNeedSkipFrame , so skip")
            }else
            if (input.active && !input.block && (!input.isYUV || input.yuvdata != null)) {
                mCameraReady = true
                input.fbo?.let {
                    it.bind()
                    clearColor(color)
                    viewport(0, 0, it.width, it.height)

                    val displayMatrix = MatrixUtils.getOriginalMatrix()
                    // The identity matrix goes through MatrixUtils.flip unless input.flip is
                    // already set.
                    if (!input.flip) {
                        MatrixUtils.flip(displayMatrix, false, true)
                    }
                    if (input.isYUV) {
                        renderYuvTexture(displayMatrix, input)
                    } else {
                        val oesShader =
                            mRenderer.getShader(ShaderFactory.Shaders.OES)
                        oesShader?.render(
                            0,
                            0,
                            0,
                            0,
                            displayMatrix,
                            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            input.oesTextureId
                        )
                    }
                    input.newTex = false
                    it.timeStamp = input.timestamp
                    // The dump runs before unBind, so this FBO is still bound when dumpFrame is
                    // called. For example, step 3, camera 0, unflipped at 1920x1080 gives the name
                    // 3_camera_0_flip_false_w1920_h1080.
                    if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()) {
                        mInfo.setProcessingFrameTs(it.timeStamp)
                        var processingFrameTsStep = mInfo.processingFrameTsStep
                        val builder = StringBuilder()
                        builder.append("[CameraTexture]")
                        builder.append(processingFrameTsStep)
                        builder.append(":")
                        builder.append("\n")
                        builder.append("  camera ID:")
                        builder.append(input.cameraId)
                        builder.append("\n")
                        builder.append("  width:")
                        builder.append(it.width)
                        builder.append(" height:")
                        builder.append(it.height)
                        builder.append("\n")
                        builder.append("  input camera width:")
                        builder.append(input.width)
                        builder.append(" height:")
                        builder.append(input.height)
                        builder.append("\n")
                        builder.append("  yuv:")
                        builder.append(input.isYUV)
                        builder.append("\n")
                        builder.append("  flip:")
                        builder.append(input.flip)
                        dumpPreviewInfo(mInfo.processingFrameDebug, builder.toString())
                        val fileName = processingFrameTsStep.toString() +
                                        "_camera_" +
                                        input.cameraId.toString() +
                                        "_flip_" +
                                        input.flip +
                                        "_w" +
                                        it.width +
                                        "_h" +
                        it.height
                        dumpFrame(it.width, it.height, fileName)
                    }
                    it.unBind()
                    // The algorithm gets the FBO texture with the camera's input size and sensor
                    // orientation. The id it returns replaces input.textureId.
                    input.textureId = mInfo.algoManager.processAlgoTexture(
                        it.texture,
                        input.cameraId,
                        input.width,
                        input.height,
                        input.sensorOrientation
                    )
                }
            }
        }
        // An OES input latches a new frame on every draw, so its skip lasts one drawn frame.
        if (!mBlock && !mInputElements[mMainActiveCameraId].isYUV) mNeedSkipFrame = false
    }

    /**
     * Uploads the semi-planar buffer as two textures and draws a quad into the bound FBO, or
     * returns without drawing if there is no YUV shader. For example, 1920x1080 gives 2,073,600 Y
     * bytes as LUMINANCE on unit 1 and a 960x540 LUMINANCE_ALPHA texture of 1,036,800 chroma bytes
     * on unit 2.
     */
    private fun renderYuvTexture(texmatrix: FloatArray, input: InputElement) {
        val yuvShader = mRenderer.getShader(ShaderFactory.Shaders.YUV) ?: return
        yuvShader.use()

        yuvShader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, texmatrix)
        // Locked on input so copyBuffers cannot replace or refill yuvdata during the upload. The
        // draw itself happens after the lock is released.
        synchronized(input) {
        if (input.yuvdata != null) {
            val buffer = input.yuvdata as ByteBuffer
            buffer.rewind()
            yuvShader.setUniformValue(ProgramUniform.UniformKey.Y_TEXTURE, 1)

            activeTexture(GLES30.GL_TEXTURE1)
            bindTexture(GLES30.GL_TEXTURE_2D, input.yTextureId)

            // Alignment 1 matches the tightly packed rows that copyBuffers writes, whatever the
            // width.
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1)
            if (input.newTex) {
                texImage2D(
                    GLES30.GL_TEXTURE_2D,
                    0,
                    GLES30.GL_LUMINANCE,
                    input.width,
                    input.height,
                    0,
                    GLES30.GL_LUMINANCE,
                    GLES30.GL_UNSIGNED_BYTE,
                    buffer
                )
            } else {
                texSubImage2D(
                    GLES30.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    input.width,
                    input.height,
                    GLES30.GL_LUMINANCE,
                    GLES30.GL_UNSIGNED_BYTE,
                    buffer
                )
            }

            // Skips past the width*height Y bytes so the chroma upload starts at the first
            // interleaved chroma pair.
            buffer.position(input.width * input.height)
            yuvShader.setUniformValue(ProgramUniform.UniformKey.UV_TEXTURE, 2)
            activeTexture(GLES30.GL_TEXTURE2)
            bindTexture(GLES30.GL_TEXTURE_2D, input.uvTextureId)

            if (input.newTex) {
                texImage2D(
                    GLES30.GL_TEXTURE_2D,
                    0,
                    GLES30.GL_LUMINANCE_ALPHA,
                    input.width / 2,
                    input.height / 2,
                    0,
                    GLES30.GL_LUMINANCE_ALPHA,
                    GLES30.GL_UNSIGNED_BYTE,
                    buffer
                )
            } else {
                texSubImage2D(
                    GLES30.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    input.width / 2,
                    input.height / 2,
                    GLES30.GL_LUMINANCE_ALPHA,
                    GLES30.GL_UNSIGNED_BYTE,
                    buffer
                )

            }
        }
        }
        bindVAO(yuvShader.mVaoId)
        drawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        bindVAO(0)
    }


    override fun release() {
        for (element in mInputElements) {
            element.release()
        }
    }

    /**
     * Posted to the GL thread, so width, height and sizeChange change between passes. The FBO is
     * rebuilt at the start of the next onRender.
     */
    fun updateInputSize(cameraId: Int, width: Int, height: Int) {
        mRenderer.runOnGlThread {
            mInputElements[cameraId].width = width
            mInputElements[cameraId].height = height
            mInputElements[cameraId].sizeChange = true

        }
    }

    fun updatePreviewDisplayInfo(cameraId: Int, sensorOrientation: Int, flip: Boolean) {
        mRenderer.runOnGlThread {
            mInputElements[cameraId].sensorOrientation = sensorOrientation
            mInputElements[cameraId].flip = flip
        }
    }

    /**
     * Marks the slot active and, if main is true, makes it the main input. Any other slot still
     * flagged main is then demoted and deactivated, so switching main cameras turns the old one
     * off. A call with main false adds a secondary active input and leaves the main one as it is.
     */
    fun setActiveCameraId(main: Boolean, id: Int) {
        mRenderer.runOnGlThread {
            if (main) {
                mMainActiveCameraId = id
            }
            mInputElements[id].main = main
            mInputElements[id].active = true
            for (element in mInputElements) {
                if (element.main && element.cameraId != mMainActiveCameraId) {
                    mInputElements[element.cameraId].main = false
                    element.active = false
                }
                Log.d(
                    TAG,
                    "setActiveCameraId[${element.cameraId}]--- main[${element.main}] " +
                            "active[${element.active}] " +
                            "size[${mInputElements[element.cameraId].width}*${mInputElements[element.cameraId].height}] " +
                            "surfaceTexture[${mInputElements[element.cameraId].surfaceTexture}]"
                )
            }
        }
    }

    /**
     * The reset is posted to the GL thread, but the log runs at once on the calling thread, so it
     * may print the flags as they were before the reset. Width and height become 0 without setting
     * sizeChange, so the FBO is not rebuilt.
     */
    fun seDisableCameraId(id: Int) {
        mRenderer.runOnGlThread {
            mInputElements[id].main = false
            mInputElements[id].active = false
            mInputElements[id].width = 0
            mInputElements[id].height = 0

        }
        Log.d(
            TAG,
            "seDisableCameraId[${mInputElements[id].cameraId}]---main[${mInputElements[id].main}] " +
                    "active[${mInputElements[id].active}] " +
                    "surfaceTexture[${mInputElements[id].surfaceTexture}]"
        )
    }

    fun isMainSurfaceTexture(surfaceTexture: SurfaceTexture): Boolean {
        return surfaceTexture == mInputElements[mMainActiveCameraId].surfaceTexture
    }

    /**
     * isYUV changes only on an unblock, so this is where an input's source type is switched.
     * mBlock clears only when the unblocked slot is both active and main, so unblocking a
     * secondary camera keeps drawing gated. mNeedSkipFrame is left as it is.
     */
    fun blockFrame(cameraId: Int, isyuv: Boolean, block: Boolean) {
        mRenderer.runOnGlThread {
            mInputElements[cameraId].block = block
            if (block == false) {
                mInputElements[cameraId].isYUV = isyuv
            }
            if(block==false&&mInputElements[cameraId].active&&mInputElements[cameraId].main){
                mBlock = false
            }
        }
    }

    /**
     * Runs on the calling thread. It marks every active input as blocked and also turns on
     * skipping, which for a YUV main input stays on after unblocking until skipFrame(false) is called.
     */
    fun blockFrame() {
        for (i in 0 until mInputElements.size) {
            if (mInputElements[i].active) {
                mInputElements[i].block = true
            }
        }
        mBlock = true;
        skipFrame(true)
    }


    /**
     * True only when drawing is ungated and the last onRender drew at least one input.
     */
    fun isReady():Boolean
    = !mBlock&&!mNeedSkipFrame&&mCameraReady

    /**
     * 设置是否跳帧，阻塞期间不能取消跳帧
     * @param skip true：跳帧；false不丢帧
     */
    fun skipFrame(skip: Boolean) {
        // A request to stop skipping is dropped while blocked. As a result, updateYUVData's
        // skipFrame(false) only takes effect on a copy made after mBlock clears.
        if(mBlock && !skip){
            Log.i(TAG,"skipFrame mBlock :"+mBlock + " skip:"+skip)
            return
        }
        mNeedSkipFrame = skip
    }


    /**
     * Refuses to copy while blocked. Otherwise it fills the slot's buffer and ends frame skipping,
     * which lets a YUV main input draw again after blockFrame().
     */
    fun updateYUVData(cameraId: Int, image: Image, hasFaces: Boolean) {
        if (mBlock) {
            Log.e(TAG, "updateYUVData : can't copy yuv because camera is blocking ")
            return
        }

        val width = image.width
        val height = image.height
        // For example, 1920x1080 gives 1080.0, which rounds to 1080, is already even, and leaves
        // offsetY at 0.
        val cropHeight = (height*1.0f / (width * 1.0f)) * width
        var realHeight = Math.round(cropHeight)
        realHeight += realHeight % 2

        val offsetY = (height - realHeight) / 2

        val planes = image.planes
        // 配置yuv参数
        mInputElements[cameraId].timestamp = image.timestamp;
        copyBuffers(
            mInputElements[cameraId],
            planes[0].buffer,
            planes[1].buffer,
            planes[2].buffer,
            width,
            realHeight,
            planes[0].rowStride,
            offsetY
        )
        skipFrame(false);
    }

    fun copyBuffers(
        inputElement: InputElement,
        yBuffer: ByteBuffer,
        uBuffer: ByteBuffer,
        vBuffer: ByteBuffer,
        width: Int,
        height: Int,
        stride: Int,
        heightOffset: Int
    ) {
        // Y bytes plus half as many chroma bytes, using integer division. For example, 1280x720
        // gives 921,600 + 460,800 = 1,382,400.
        val totalNum = (width * height + (width * height) / 2)

        synchronized(inputElement) {
        // A new direct buffer is allocated only when none exists or the frame size has changed.
        // Otherwise the same buffer is refilled in place, under the same lock that
        // renderYuvTexture takes.
        if (inputElement.yuvdata != null && inputElement.yuvdata!!.capacity() != totalNum) {
              inputElement.yuvdata = ByteBuffer.allocateDirect(totalNum)
        } else if (inputElement.yuvdata == null) {
            inputElement.yuvdata = ByteBuffer.allocateDirect(totalNum)
        }

        // The manager is initialised for YUV_COPY on every frame before doProcess runs. The Y
        // plane, the V-plane buffer as chroma source and the Y row stride go in, and the output
        // goes to yuvdata.
        val yuv420spMain: LCAFManager = CameraServicesImpl.instance().getLCAFManager()
        yuv420spMain.init(
            Common.FEATURE.YUV_COPY,
            Common.FrameType.FRAME_PREVIEW,
            null,
        )

        yuv420spMain.doProcess(
            FrameMetadata.Builder()
                .ydata(yBuffer)
                .udata(vBuffer)
                .width(width).height(height).stride(stride)
                .outBufferY(inputElement.yuvdata!!)
                .feature(Common.FEATURE.YUV_COPY)
                .build()
        )
        }

        // Leaves each plane buffer at position 0 after the copy.
        yBuffer.rewind()
        uBuffer.rewind()
        vBuffer.rewind()
    }

    /**
     * Returns ImageCopyHelper's byte array for the slot's last YUV frame, or null when the slot
     * has no buffer, as with an OES-fed input.
     */
    fun getPreviewFrame(id: Int):ByteArray?{
        return mInputElements[id].yuvdata?.let { ImageCopyHelper.toByteArray(it) }
    }

}
