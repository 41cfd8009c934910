/*
 * Drives a GL camera preview for one surface. Surface callbacks record its size, forward events to
 * the texture listener and keep the current EGL context, and destruction unloads shaders and VBOs
 * and releases every texture. Each frame clears to the front-light color and loads shaders lazily.
 * It then renders the camera texture and either stops early while frames are being cleared or
 * skipped, or draws the preview buffer through the blur texture or the display texture. The
 * algorithm manager is set up on size changes and released on destroy, but only when not in intent
 * mode.
 */
package com.syteza.camera.manager

import android.content.Context
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.InputElement
import com.syteza.camera.renderer.TextureManager
import com.syteza.camera.renderer.ViewPort
import com.syteza.camera.renderer.algo.BaseTexAgloProcessor
import com.syteza.camera.renderer.algo.TexAlgoManager
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.renderer.texture.FilterStillIconTexture
import com.syteza.camera.ui.gl.program.OffScreenBuffer
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.ui.gl.util.glfinish

/**
 * When mIntentMode is true, this class never initializes or releases the algorithm manager.
 */
class TextureManagerImpl(renderer: IRenderer, val mIntentMode: Boolean) :
    TextureManager(renderer) {
    private var mSurfaceTexture: SurfaceTexture? = null
    private var mGenFilterIcons = false
    private var mFilterStillIconTexture: FilterStillIconTexture? = null
    /**
     * Timestamp of the frame being processed; setProcessingFrameTs also resets the step counter
     * below, which each read of processingFrameTsStep advances.
     */
    private var mProcessingFrameTs:Long = 0
    private var mProcessingFrameStep:Int = 0

    /**
     * Reads the wall clock anew on every access rather than holding a stored value.
     */
    private val mCurrentTime get() = System.currentTimeMillis()
    /**
     * Stays null until the first updateInputSize call, after which the same object is updated in
     * place.
     */
    protected var mPreviewArea : ViewPort ? =null

    override fun onSurfaceCreated(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG,"onSurfaceCreated")
        mSurfaceTexture = surfaceTexture
        mSurfaceWidth = width
        mSurfaceHeight = height
        mSurfaceTextureListener?.onSurfaceTextureAvailable(surfaceTexture,width,height)
        // Captures the context that is current on the GL thread at creation; onSurfaceDestroyed
        // clears it.
        mEGLContext = EGL14.eglGetCurrentContext()
    }
    override fun onSurfaceChanged(width: Int, height: Int) {
        Log.d(TAG,"onSurfaceChanged $width * $height")
        mSurfaceWidth = width
        mSurfaceHeight = height
        mSurfaceTexture?.let {mSurfaceTextureListener?.onSurfaceTextureSizeChanged(it, width, height) }
        if (!mIntentMode) {
                mTexAlgoManager.initAlgo(width, height)
        }

    }
    override fun onSurfaceDestroyed() {
        Log.d(TAG,"onSurfaceDestroyed")
        mSurfaceTexture?.let { mSurfaceTextureListener?.onSurfaceTextureDestroyed(it) }
        // Unloads only what was loaded, so the isLoaded check in onDrawFrame reloads everything on
        // the next frame after the surface is recreated.
        if (mRenderer.shaderFactory.isLoaded()){
            mVboManager.unload()
            mRenderer.shaderFactory.unloadVAO()
            mRenderer.shaderFactory.clearShaders()
        }
        mCameraTexture.release()
        mPreviewTexture.release()
        mBlurTexture.release()
        mDisplayTexture.release()
        if (!mIntentMode) {
                mTexAlgoManager.release()
        }
        mEGLContext = null
    }

    override fun onDrawFrame() {
        val mColor = mDisplayTexture.mFrontLightAnimation.mColor
        clearColor(mColor)
        if (!mRenderer.shaderFactory.isLoaded()) {
            mVboManager.load()
            mRenderer.shaderFactory.loadShader()
            mRenderer.shaderFactory.loadVAO(mVboManager)
        }
        // The icon texture is built once, on the first frame with icon generation on, and is
        // reused after that.
        if (mGenFilterIcons) {
            if (mFilterStillIconTexture == null) {
                mFilterStillIconTexture = FilterStillIconTexture(mRenderer, this)
            }
            mFilterStillIconTexture?.onRender()
        }

        mCurrentTime
        mCameraTexture.onRender(color = mColor)

        // Every early return decrements the skip counter, including those caused by mClearFrame.
        // For example, a counter of 2 with mClearFrame false ends two frames after the camera
        // render, and the third draws normally.
        if (mClearFrame || mSkipClearFrame > 0) {
            glfinish()
            --mSkipClearFrame
            return
        }
        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()) {

            dumpPreviewInfo(processingFrameDebug, ("""

[CameraTextureView]$this:
  $mDebugInfo
  Surface width:$mSurfaceWidth height:$mSurfaceHeight
  mPreviewArea:$mPreviewArea"""))
        }
        val isCameraReady = mCameraTexture.isReady()
        if (isCameraReady) {
            mCurrentTime
            // A running preview-scale animation is cancelled and a frame skip requested before the
            // preview is rendered.
            if (mBlurTexture.isPreviewScaleRunning()) {
                //stop preview lighting animation
                skipFrame(true)
                mBlurTexture.cancelPreviewScaleAnimation()
            }
            mPreviewTexture.onRender(color = mColor)
            if (mBlurTexture.isRunning()) {
                mBlurTexture.stop()
            }
            // Re-enables reversal so the next startReversalAnim is not swallowed.
            mDisableReverseBlur = false

        }

        // Without a preview buffer, nothing beyond the camera texture is drawn this frame.
        getPreviewFBO()?.let { previewFBO ->
            if (mBlurTexture.isRunning() || mBlurTexture.mIsBlurMode || mBlurTexture.mIsSpin) {
                Log.d(TAG, "blur running : " + previewFBO.width + " " + previewFBO.height)
                mBlurTexture.updateViewSize(previewFBO.width, previewFBO.height)
                mBlurTexture.mScale = mDisplayTexture.mFrontLightAnimation.mScale
                mCurrentTime
                mBlurTexture.onRender(previewFBO.texture, mColor)
                Log.d(
                    TAG,
                    "camera ready:" + mCameraTexture.isReady() + " preview scale:" + mBlurTexture.isPreviewScaleRunning() + " reversal:" + mBlurTexture.isReversalRunning()
                )
                // Keeps requesting frames while any of these conditions holds, so animations
                // advance without outside triggers.
                if (mCameraTexture.isReady() || mBlurTexture.isPreviewScaleRunning() || mBlurTexture.isReversalRunning()) {
                    requestTextureRender()
                }
            } else {
                mDisplayTexture.onRender(previewFBO.texture, mColor)
            }
        }
        if (isCameraReady) {
            // The listener hears of an update only on frames where the camera texture was ready.
            mSurfaceTexture?.let { mSurfaceTextureListener?.onSurfaceTextureUpdated(it) }
        }
        glfinish()
    }

    override fun updateInputSize(previewArea: RectF) {
        Log.d(TAG,"updateInputSize :"+previewArea + "  mSurfaceHeight:"+mSurfaceHeight)
        // 检查是否是横屏设备?
        val isLandscapeScreen = MultiDisplayManager.isLandscapeScreen()&&mRenderer.getDisplayManager().mIsLandscapeView
        // Axes are swapped on a landscape screen and view, except in PC mode outside multi-window.
        val isRotation = isLandscapeScreen&&!(mRenderer.getDisplayManager().mIsPCMode && !mRenderer.getDisplayManager().mIsMultiWindow)

        val width  = (if((isRotation))previewArea.height() else previewArea.width()).toInt()
        val height = (if((isRotation))previewArea.width() else previewArea.height()).toInt()
        val top = (if((isRotation))previewArea.top else previewArea.left).toInt()
        // Measures from the surface bottom. For example, with surface height 2000 and an unrotated
        // area whose bottom is 1800, this gives 200.
        val left = (mSurfaceHeight- if((isRotation))previewArea.right else previewArea.bottom).toInt()
        ViewPort(top, left, width, height).also { rect ->
            if (mPreviewArea == null) {
                mPreviewArea = rect.also {
                    mBlurTexture.init(it)
                }
            } else if (rect != mPreviewArea) {
                mBlurTexture.startPreviewAnim(rect)
                mPreviewArea?.set(rect)
                requestTextureRender()
            }
            mPreviewTexture.updateViewSize(width, height)
            mDisplayTexture.updateViewSize(width, height, top, left)
        }

    }

    override val vboManager: VboManager
        get() = mVboManager

    override fun startBlur() {
        mBlurTexture.start()
        requestTextureRender()
    }

    override fun setBlurMode(mode: Boolean) {
        mBlurTexture.mIsBlurMode = mode
    }


    override fun setSpinMode(mode: Boolean) {
        Log.d(TAG,"setSpinMode:"+mode)
        mBlurTexture.mIsSpin = mode
    }

    override fun isSpinMode(): Boolean {
        return mBlurTexture.mIsSpin
    }

    override fun startReversalAnim() {
        // The disable flag suppresses exactly one call and is cleared here.
        if (mDisableReverseBlur) {
            mDisableReverseBlur = false
            return
        }
        mPreviewArea?.let {
            mBlurTexture.startReversalAnim(it)
            requestTextureRender()
        }
    }

    override fun getInputElements(): Array<InputElement> {
        return mCameraTexture.mInputElements
    }


    /**
     * The id indexes the camera texture's array directly, so an id outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getInputElement(id: Int): InputElement {
        return mCameraTexture.mInputElements[id]
    }

    override val mainInputElement: InputElement
        get() = getInputElement(mainCameraId)

    override val mainCameraId: Int
        get() = mCameraTexture.mMainActiveCameraId

    override fun getPreviewFBO() : OffScreenBuffer? {
        return mPreviewTexture.mPreviewFBO
    }

    override val algoManager: TexAlgoManager
        get() = mTexAlgoManager

    override fun getAlgoProcessor(index: Int): BaseTexAgloProcessor? {
        return mTexAlgoManager.getProcessor(index)
    }

    override val deviceOrientation: Int
        get() = mDeviceOrientation.degrees
    override fun setProcessingFrameTs(timeStamp: Long) {
        mProcessingFrameTs = timeStamp
        mProcessingFrameStep = 0
    }
    /**
     * Each read increments the step. With timestamp 1000, successive reads give "1000_Step0", then
     * "1000_Step1".
     */
    override val processingFrameTsStep: String
        get() = (mProcessingFrameTs.toString() + "_Step" + (mProcessingFrameStep++))

    /**
     * Unlike processingFrameTsStep, reading this does not advance the step counter.
     */
    override val processingFrameDebug: String
        get() = "$mProcessingFrameTs" + "_debugInfo"

    override val isCameraTextureReady: Boolean
        get() = mCameraTexture.isReady()

    override val context: Context
        get() = mRenderer.activtyContext

    override val renderer: IRenderer
        get() = mRenderer

    companion object {
        @JvmField
        val TAG = Log.Tag("TextureManagerImpl")
    }

}
