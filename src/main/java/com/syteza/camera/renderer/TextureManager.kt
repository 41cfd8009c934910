/*
 * Base of the renderer's texture pipeline. It builds camera, preview, display and blur textures
 * plus an algorithm manager, and most public methods forward to one of them. Camera input goes to
 * CameraTexture: surfaces, sizes, active, blocked or disabled cameras and YUV data. Bitmap and
 * pixel capture and recording go to PreviewTexture, and front-light animation goes to
 * DisplayTexture. Subclasses supply the surface lifecycle, drawing, blur, spin and reversal
 * behaviour.
 */
package com.syteza.camera.renderer

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.media.Image
import android.opengl.EGLContext
import android.view.TextureView
import com.syteza.camera.app.OrientationManager
import com.syteza.camera.renderer.algo.PreviewParams
import com.syteza.camera.renderer.algo.TexAlgoManager
import com.syteza.camera.renderer.algo.TextureSize
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.renderer.texture.BlurTexture
import com.syteza.camera.renderer.texture.CameraTexture
import com.syteza.camera.renderer.texture.DisplayTexture
import com.syteza.camera.renderer.texture.ExtraTexture
import com.syteza.camera.renderer.texture.PreviewTexture
import com.syteza.camera.ui.gl.IRender

abstract class TextureManager(renderer: IRenderer) : Info {

    protected var mSurfaceWidth = 0
    protected var mSurfaceHeight = 0
    val mRenderer: IRenderer
    protected val mVboManager: VboManager

    @Volatile
    protected var mClearFrame = false

    /**
     * This is the skip count given to clearFrame. It changes only when clearing is switched on, so
     * clearFrame(false) leaves the old count in place.
     */
    protected var mSkipClearFrame = 0

    protected var mDeviceOrientation: OrientationManager.DeviceOrientation = OrientationManager.DeviceOrientation.CLOCKWISE_0
    protected var mCameraTexture: CameraTexture

    var mSurfaceTextureListener: TextureView.SurfaceTextureListener? = null

    var mEGLContext: EGLContext? = null
    protected var mPreviewTexture: PreviewTexture
    protected var mDisplayTexture: DisplayTexture
    protected val mBlurTexture: BlurTexture

    protected var mTexAlgoManager: TexAlgoManager

    protected var mDebugInfo: String? = null
    protected var mDisableReverseBlur = false

    /**
     * mRenderer must be assigned before the textures are built, because each one receives it. The
     * camera, preview and display textures and the algorithm manager get this as Info while
     * construction is still in progress, so any subclass properties are not yet initialized at
     * that point.
     */
    init {
        mRenderer = renderer
        mVboManager = VboManager()
        mCameraTexture = CameraTexture(mRenderer, this)
        mPreviewTexture = PreviewTexture(mRenderer, this)
        mDisplayTexture = DisplayTexture(mRenderer, this)
        mBlurTexture = BlurTexture(mRenderer)
        mTexAlgoManager = TexAlgoManager(this)
    }

    fun updateTexAlgoParams(params: PreviewParams) {
        mTexAlgoManager.updataParams(params)
    }

    fun requestTextureRender() {
        mRenderer.requestTextureRender()
    }

    fun createCameraSurface(facing: Int) {
        mCameraTexture.createCameraSurface(facing)
    }

    fun attachFromGLContext() {
        mCameraTexture.attachFromGLContext()
    }

    fun detatchFromGLContext() {
        mCameraTexture.detatchFromGLContext()
    }

    fun releaseCameraSurface(facing: Int) {
        mCameraTexture.releaseCameraSurface(facing)
    }

    /**
     * One entry per camera slot, taken from CameraTexture; an entry may be null.
     */
    val surfaceTexture: Array<SurfaceTexture?>
        get() = mCameraTexture.getSurfaceTexture()

    fun isMainSurfaceTexture(st:SurfaceTexture):Boolean{
        return mCameraTexture.isMainSurfaceTexture(st)
    }

    fun setFrameAvailableListener(l: SurfaceTexture.OnFrameAvailableListener?) {
        mCameraTexture.mOnFrameAvailableListener = l
    }

    /**
     * Runs under the renderer's sync lock, so the YUV upload and the clear-flag reset happen as
     * one step against other locked work. A new frame always switches clearing off.
     */
    fun updateYUVData(cameraId: Int, image: Image, syncForFace: Boolean) {
        mRenderer.runSyncLock { ->
            mCameraTexture.updateYUVData(cameraId, image, syncForFace)
            clearFrame(false)
        }
    }

    fun getPreviewFrame(id: Int) :ByteArray?{
        return mCameraTexture.getPreviewFrame(id)
    }

    fun updateInputSize(cameraId: Int, width: Int, height: Int) {
        mCameraTexture.updateInputSize(cameraId, width, height)
    }

    fun updatePreviewDisplayInfo(cameraId: Int, sensorOrientation: Int, fliped: Boolean) {
        mCameraTexture.updatePreviewDisplayInfo(cameraId, sensorOrientation, fliped)
    }

    fun setActiveCameraId(main: Boolean, cameraId: Int) {
        mCameraTexture.setActiveCameraId(main, cameraId)
    }

    fun seDisableCameraId(cameraId: Int) {
        mCameraTexture.seDisableCameraId(cameraId)
    }


    @JvmOverloads
    fun blockFrame(cameraId: Int, yuv: Boolean = false, block: Boolean) {
        mCameraTexture.blockFrame(cameraId, yuv, block)
    }

    fun blockFrame() {
        mCameraTexture.blockFrame()
    }

    /**
     * @param preview if not null set the preview effect
     */
    fun updateExtraPreview(preview:ExtraTexture?) {
        mPreviewTexture.setExtraTexture(preview)
    }

    fun getPreviewBitmap(downsample: Int): Bitmap? {
        return mPreviewTexture.getPreviewBitmap(downsample)
    }


    fun getPreviewIntArray(): IntArray? {
        return mPreviewTexture.geIntArray()
    }

    fun startRecording(render: IRender) {
        mPreviewTexture.startRecording(render)
    }

    fun stopRecording() {
        mPreviewTexture.stopRecording()
    }

    fun setFrontLightState(isFrontLight: Boolean) {
        mDisplayTexture.mFrontLightAnimation.setFrontLight(isFrontLight)
    }

    fun getFrontLightState(): Boolean {
        return mDisplayTexture.mFrontLightAnimation.mIsFrontLight
    }

    fun startFrontLightAnim() {
        mDisplayTexture.mFrontLightAnimation.start()
    }

    fun stopFrontLightAnim() {
        mDisplayTexture.mFrontLightAnimation.cancelColorAnimation()
    }

    fun setFrontLightScale(scale:Float) {
        mDisplayTexture.mFrontLightAnimation.setScale(scale)
    }


    abstract fun startBlur()

    abstract fun setBlurMode(detectedFace: Boolean)

    abstract fun setSpinMode(isSpin: Boolean)

    abstract fun isSpinMode(): Boolean

    /**
     * Reads the preview texture's viewport width and height at the moment of the call.
     */
    fun getPreviewSize(): TextureSize {
        return TextureSize(mPreviewTexture.mViewPort.width, mPreviewTexture.mViewPort.height)
    }

    abstract fun startReversalAnim()

    abstract fun onDrawFrame()
    abstract fun onSurfaceCreated(st: SurfaceTexture, width: Int, height: Int)

    abstract fun onSurfaceChanged(width: Int, height: Int)

    abstract fun onSurfaceDestroyed()

    abstract val isCameraTextureReady: Boolean

    /**
     * Passes the new orientation to the preview, display and algorithm stages, in that order.
     */
    fun onDeviceOrientationChanged(orientation: OrientationManager.DeviceOrientation) {
        mPreviewTexture.onDeviceOrientationChanged(orientation)
        mDisplayTexture.onDeviceOrientationChanged(orientation)
        mTexAlgoManager.onDeviceOrientationChanged(orientation)
    }

    /**
     * Each ExtraTexture is sized from the viewport of the stage it is attached to, using width,
     * height, left and top. The display texture is also given the preview texture. Either one may
     * be null, and a call with no arguments clears both.
     */
    @JvmOverloads
    fun setExtraTexture(preview:ExtraTexture ?= null, display:ExtraTexture ?= null) {
        mPreviewTexture.setExtraTexture(preview)
        val r = mPreviewTexture.mViewPort
        preview?.updateViewSize(r.width,r.height,r.left,r.top)

        mDisplayTexture.setExtraTexture(display)
        display?.setExtraPreviewTexture(preview)
        val r2 = mDisplayTexture.mViewPort
        display?.updateViewSize(r2.width,r2.height,r2.left,r2.top)
    }

    fun skipFrame(skip: Boolean) {
        mCameraTexture.skipFrame(skip)
    }

    abstract val vboManager: VboManager?

    fun updateDebugInfo(info: String?) {
        mDebugInfo = info
    }

    @JvmOverloads
    fun clearFrame(clear: Boolean, skip: Int = 0) {
        mClearFrame = clear
        if (mClearFrame) mSkipClearFrame = skip
    }

    /**
     * This is one-way: nothing in this class sets the flag back to false.
     */
    fun disableReverseBlur() {
        mDisableReverseBlur = true
    }

    abstract fun updateInputSize(rect: RectF)
}
