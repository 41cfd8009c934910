/*
 * Draws the camera's main input texture into an offscreen framebuffer the size of the viewport, or
 * hands drawing to an attached extra texture, and after each frame serves capture and recording
 * requests. A caller thread asks for a bitmap with getPreviewBitmap, which raises a flag and
 * polls. The render thread's onRender then reads the framebuffer pixels in copyFrameBuffer and
 * signals that they are ready, and the caller converts them. Recording renders added with
 * startRecording get a texture, size and timestamp every frame in processRecording until
 * stopRecording. After that, each render is released on the next frame, and the array is dropped
 * once it is empty.
 */
package com.syteza.camera.renderer.texture

import android.graphics.Bitmap
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.ui.gl.IRender
import com.syteza.camera.ui.gl.program.OffScreenBuffer
import com.syteza.camera.ui.gl.util.MatrixUtils
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.util.Size

class PreviewTexture(renderer: IRenderer,
    val mInfo: Info) :
    Texture(renderer){

    companion object {
        @JvmField
        val TAG = Log.Tag("PreviewTexture")
    }


    /**
     * Offscreen target for the preview, rebuilt inside onRender whenever mViewChange is set, so
     * its size follows mViewPort.
     */
    var mPreviewFBO: OffScreenBuffer? = null
    /**
     * Starts true so the first onRender creates the framebuffer; updateViewSize and release set it
     * again.
     */
    private var mViewChange = true
    /**
     * Set by getPreviewBitmap on the caller's thread and cleared by the render thread when it
     * reads pixels, so both threads see the latest value.
     */
    @Volatile
    private var mTakePic = false
    /**
     * Becomes true only after copyFrameBuffer has filled the bitmap buffer for the pending
     * request.
     */
    @Volatile
    private var mReadyToCreateBitmap = false
    private var mTakePicTimeoutCount = 0
    /**
     * Each poll sleeps 10 ms, so a request sleeps about 50 × 10 = 500 ms in total before it gives
     * up.
     */
    private val TAKE_PIC_TIMEOUT_MAX_COUNT = 50
    @Volatile
    private var mIsRecording = false
    /**
     * Indexed by each render's recordId and sized from the recordList of the first render that is
     * registered.
     */
    private var mRecordRenders: Array<IRender?>? = null
    private val mRecordRenderLock: Object =Object()

    /**
     * Either the extra texture draws or the main input is drawn into mPreviewFBO; in both cases
     * pending capture and recording work runs after the drawing.
     */
    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        if (mViewChange) {
            mPreviewFBO?.release()

            Log.d(TAG, "mPreviewFBO new OffScreenBuffer:$mViewPort")
            mPreviewFBO = OffScreenBuffer(mViewPort.width, mViewPort.height)

            mViewChange = false
        }

        if (mViewChange) {
            return
        }

        // When an extra texture is attached it does the drawing, and the early return skips the
        // main input draw below.
        mExtraTexture?.let {
            it.onRender(color = color)
            if(AlgorithmDebugHelper.isAllPreviewDumpEnabled()){
                mPreviewFBO?.apply {
                    val frameNumber = mInfo.processingFrameTsStep
                    dumpPreviewInfo(mInfo.processingFrameDebug , "\n\n[PreviewTexture extra]" +
                                frameNumber + ":\n  mPreviewFBO width:" + width +
                                " height:" + height + "\n  mViewPort:" + it.mViewPort +
                                "\n  Configuration landscape:" +
                                it.mRenderer.displayManager.mIsLandscapeView +
                                "\n  Display landscape:" +
                                MultiDisplayManager.isLandscapeScreen() +
                                "\n  ExtDisplayMode:" +
                                it.mRenderer.displayManager.mIsExtMode)
                    dumpFrame(width, height,
                            frameNumber + "_preview_extra_w" + width + "_h" + height , texture)
                }
            }
            copyFrameBuffer()
            processRecording()
            return
        }

        mPreviewFBO?.apply {
            bind()
            clearColor(color)
            viewport(0, 0, width, height)

            val inputElem = mInfo.mainInputElement
            var matrix = MatrixUtils.getOriginalMatrix()
            // apply preview rotation relative to the sensor orientation
            MatrixUtils.rotate(matrix, -inputElem.sensorOrientation.toFloat() +
                mRenderer.displayManager.mPreviewRotationDegree)
            // The DISPLAY shader samples the main input with the rotated matrix; if no shader is
            // returned, the framebuffer is still cleared but nothing is drawn.
            val renderer = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
            renderer?.render(texMatrix = matrix, textureId = inputElem.textureId)

            if(AlgorithmDebugHelper.isAllPreviewDumpEnabled()){
                val frameNumber = mInfo.processingFrameTsStep
                dumpPreviewInfo(mInfo.processingFrameDebug , "\n\n[PreviewTexture]" + frameNumber +
                            ":\n  mPreviewFBO width:" + width + " height:" + height +
                            "\n  mViewPort " +
                            mViewPort + "\n  previewRotation " +
                            mRenderer.displayManager.mPreviewRotationDegree +
                            "\n  Configuration landscape:" +
                            mRenderer.displayManager.mIsLandscapeView +
                            "\n  Display landscape:" +
                            MultiDisplayManager.isLandscapeScreen() +
                            "\n  ExtDisplayMode:" +
                            mRenderer.displayManager.mIsExtMode)
                dumpFrame(width, height, frameNumber +
                        "_preview_fbo_w" + width + "_h" + height)
            }

            unBind()

            // Capture and recording run after this frame is drawn, so pixels read and textures
            // encoded belong to this frame.
            copyFrameBuffer()
            processRecording()
        }
    }

    /**
     * Frees the framebuffer and flags a rebuild, so the next onRender creates a new buffer instead
     * of using the freed one.
     */
    override fun release() {
        mPreviewFBO?.release()
        mViewChange = true
    }

    /**
     * The extra texture gets the same viewport, and the flag makes the next frame create a
     * framebuffer of the new size.
     */
    override fun updateViewSize(width: Int, height: Int, left: Int, top: Int) {
        super.updateViewSize(width, height, left, top)
        mExtraTexture?.updateViewSize(width, height, left, top)
        mViewChange = true
    }

    /**
     * Blocks the caller until the render thread reads a frame or the wait runs out. If it is
     * called on the thread that runs onRender, no frame can be read while it sleeps, so it returns
     * null. downsample must be positive.
     */
    fun getPreviewBitmap(downsample: Int): Bitmap? {
        mReadyToCreateBitmap = false
        mTakePic = true
        mTakePicTimeoutCount = 0

        // An interrupt is only logged and does not add to the count, so the loop keeps waiting.
        while (!mReadyToCreateBitmap && mTakePicTimeoutCount < TAKE_PIC_TIMEOUT_MAX_COUNT) {
            try {
                Thread.sleep(10)
                mTakePicTimeoutCount += 1
            } catch (e: InterruptedException) {
                Log.e(TAG, e.message)
            }
        }

        if (!mReadyToCreateBitmap || mPreviewFBO?.bitmapBuffer == null) {
            Log.e(TAG, "getPreviewBitmap timeout , return null!")
            return null
        }

        val startTime = System.currentTimeMillis()
        // Integer division: a 1080×1920 viewport with downsample 2 gives a 540×960 bitmap built
        // from every second pixel of every second row.
        val width = mViewPort.width / downsample
        val height = mViewPort.height / downsample
        val pixs = IntArray(width * height)
        var pix: Int
        try {
            // flip vertically and swap the red and blue channels
            for (y in 0 until height) {
                // Source rows step by downsample rows of the full viewport width, which matches
                // the framebuffer built from mViewPort.
                val srcY = y * downsample * mViewPort.width
                // Output rows are mirrored: with height 960, source row y=0 lands in output row
                // 959.
                val dstY = (height - y - 1) * width
                for (x in 0 until width) {
                    val srcX = x * downsample
                    pix = mPreviewFBO!!.bitmapBuffer!![srcY + srcX]
                    // Keeps alpha and green and swaps bits 0–7 with bits 16–23. For example,
                    // 0xFF112233 becomes 0xFF332211.
                    pix = ((pix and 0xff00ff.inv()) or (pix shl 16 and 0xff0000)
                            or (pix shr 16 and 0xff))
                    pixs[dstY + x] = pix
                }
            }
        } catch (e: Exception) {
            // Any failure while indexing the buffer gives null rather than a partial bitmap.
            Log.e(TAG, "" + e.message)
            return null
        }


        val destBitmap = Bitmap.createBitmap(pixs, width, height,
                Bitmap.Config.ARGB_8888)
        Log.d(TAG, "saveBitmap:" + (System.currentTimeMillis() - startTime))
        return destBitmap
    }

    /**
     * Reads the framebuffer directly on the calling thread, without waiting for onRender, and
     * returns the buffer that readPixels fills.
     */
    fun geIntArray(): IntArray? {
        mPreviewFBO?.readPixels()
        return mPreviewFBO!!.bitmapBuffer
    }

    /**
     * Clears the request before reading, so one request gives one read, then marks the buffer
     * ready for the waiting getPreviewBitmap.
     */
    private fun copyFrameBuffer() {
        if (mTakePic) {
            mTakePic = false
            mPreviewFBO?.readPixels()
            mReadyToCreateBitmap = true
        }
    }

    /**
     * mIsRecording is set before the render is registered, so the next processRecording encodes
     * with it instead of releasing it.
     */
    fun startRecording(render: IRender) {
        mIsRecording = true
        synchronized(mRecordRenderLock) {
            val id = render.recordId
            if (mRecordRenders == null) {
                mRecordRenders = arrayOfNulls(render.recordList.size)
            }
            mRecordRenders!![id] = render
            Log.d(TAG, "startRecording id:$id")
        }
    }

    @Synchronized
    private fun processRecording() {
        // Uses the same lock as startRecording, so registration cannot happen in the middle of
        // this walk over the array.
        synchronized(mRecordRenderLock) {
            if (mRecordRenders != null) {
                // Counts only slots that are already null. For example, size 2 with one null slot
                // gives 1, so the array survives a render released in this pass and is dropped on
                // the next frame.
                var notNullRenderCount = mRecordRenders!!.size
                for (i in mRecordRenders!!.indices) {
                    val r = mRecordRenders!![i]
                    if (r == null) {
                        notNullRenderCount--
                    } else  {
                        // The render's own entry in its recordList chooses the record texture,
                        // size and timestamp it encodes.
                        val index = r.recordList[r.recordId]
                        if (mIsRecording) {
                            r.encodeFrame(
                                getRecordTexture(index),
                                getRecordTextureSize(index).width(),
                                getRecordTextureSize(index).height(),
                                getRecordTextureTimeStamp(index))
                        } else {
                            // After stopRecording, each render frees its GL resources here during
                            // onRender and its slot is cleared.
                            r.releaseMainGLResouce()
                            mRecordRenders!![i] = null
                        }
                    }
                }
                if (notNullRenderCount == 0 && mRecordRenders != null) {
                    mRecordRenders = null
                }
            }
        }
    }

    /**
     * Only clears the flag; the renders are released on the next frame in processRecording.
     */
    fun stopRecording() {
        Log.d(TAG, "stopRecording")
        mIsRecording = false
    }

    /**
     * With no extra texture attached, recording falls back to the main input element's texture;
     * the size and timestamp getters below do the same.
     */
    fun getRecordTexture(index: Int = 0): Int {
        return mExtraTexture?.getRecordTexture(index) ?: mInfo.mainInputElement.textureId
    }

    fun getRecordTextureSize(index: Int = 0): Size {
        return mExtraTexture?.getRecordTextureSize(index)
                ?: Size(mInfo.mainInputElement.width, mInfo.mainInputElement.height)
    }

    fun getRecordTextureTimeStamp(index: Int = 0): Long {
        return mExtraTexture?.getRecordTextureTimeStamp(index) ?: mInfo.mainInputElement.timestamp
    }


}
