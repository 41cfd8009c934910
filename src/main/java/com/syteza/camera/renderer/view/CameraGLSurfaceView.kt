/*
 * A GLSurfaceView that owns the camera texture and its SurfaceTexture, draws through a
 * TextureRenderer only on demand, and picks the colour space of the EGL window surface.
 * surfaceCreated builds the texture and SurfaceTexture before the base class continues, and
 * surfaceDestroyed frees them in the same order. setTextureRender has to run before frames arrive
 * or pause is called, because onFrameAvailable, pause and the getters read lateinit renderer and
 * manager fields. The inner surface factory records the thread that creates the EGL surface, and
 * isRenderThread compares the caller against that thread.
 */
package com.syteza.camera.renderer.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.SurfaceHolder
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.SynchronizedRunnable
import com.syteza.camera.renderer.TextureManager
import com.syteza.camera.renderer.TextureRenderer
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.ui.gl.util.deleteTexture
import com.syteza.camera.ui.gl.util.generateTexture
import com.syteza.camera.util.ColorModeUtils
import com.syteza.camera.util.Size
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class CameraGLSurfaceView(context: Context, attrs: AttributeSet) : GLSurfaceView(context, attrs),
    SurfaceTexture.OnFrameAvailableListener, RendererView {

    // GL shader 工厂
    private val mShaderFactory = ShaderFactory()

    // 相机纹理Id
    private var mTextureId = 0

    // 相机纹理
    private lateinit var mSurfaceTexture: SurfaceTexture

    /**
     * Written by the window surface factory and null until the first EGL surface exists.
     */
    private var mGLThread : Thread? = null

    // 绘制
    lateinit var mTextureRender: TextureRenderer

    // 纹理管理
    lateinit var mTextureManager: TextureManager

    /**
     * When set, the window surface uses the BT.2020 PQ colour space instead of Display P3
     * passthrough; it starts false.
     */
    private var mIsHDR10 = false

    init {
        // The surface factory must be installed here, before setRenderer, because GLSurfaceView
        // rejects factory setters once a renderer has been set.
        setEGLContextClientVersion(3)
        setEGLWindowSurfaceFactory(CustomWindowSurfaceFactory())
    }

    // surface 创建
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceCreated")
        // 创建一个相机纹理
         mTextureId = generateTexture(GLES30.GL_TEXTURE_2D)
        // 通过ID创建一个纹理surface
         mSurfaceTexture = SurfaceTexture(mTextureId)
        // The texture and SurfaceTexture are made before the base class is told about the surface,
        // so getViewSurfaceTexture already has a value once GL work starts.
        super.surfaceCreated(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        Log.d(TAG, "surfaceChanged $w*$h")
        super.surfaceChanged(holder, format, w, h)
    }

    // surface 销毁
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
        // Each surfaceCreated makes a new texture and SurfaceTexture, so both are freed here
        // before the base class tears down the GL surface.
        deleteTexture(mTextureId)
        mSurfaceTexture.release()
        super.surfaceDestroyed(holder)
    }

    // 设置绘制
    override fun setTextureRender(renderer: TextureRenderer, textureManager: TextureManager) {
        // setRenderer has to come before renderMode is assigned, since GLSurfaceView applies the
        // mode through the GL thread that setRenderer starts; in WHEN_DIRTY mode a frame is drawn
        // only after requestRender.
        setRenderer(renderer)
        // 手动刷新
        renderMode = RENDERMODE_WHEN_DIRTY
        mTextureRender = renderer
        mTextureManager = textureManager
        // 通过requestRender刷新界面，具体刷新时机需要通过TextureManager判断
        mTextureManager.setFrameAvailableListener(this)
    }

    // 纹理数据
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        surfaceTexture?.let {
            // Only frames from the manager's main SurfaceTexture trigger a redraw, and a null
            // argument is ignored.
            if (mTextureManager.isMainSurfaceTexture(it)){
                requestRender()
            }
        }
    }

    override fun postView(runnable: Runnable) {
        post(runnable)
    }

    override fun isRenderThread(): Boolean {
        // Returns true only on the thread that created the EGL window surface, and false before
        // any surface has been created.
        return mGLThread?.let { it == Thread.currentThread() } ?: false
    }

    override fun getShaderFactory(): ShaderFactory {
        return mShaderFactory
    }

    override fun getViewSurfaceTexture(): SurfaceTexture {
        return mSurfaceTexture
    }

    override fun getTextureRender(): TextureRenderer {
        return mTextureRender
    }

    override fun queueEvent(r: SynchronizedRunnable) {
        // The cast selects GLSurfaceView.queueEvent(Runnable), so this overload does not call
        // itself.
        queueEvent(r as Runnable)
    }

    override fun getTextureManager(): TextureManager {
        return mTextureManager
    }

    override fun getRenderViewSize(): Size {
       // Both values are 0 until the view has been laid out.
       return Size(width,height)
    }

    override fun resume() {
        Log.d(TAG, "resume")
        onResume()
    }

    override fun pause() {
        Log.d(TAG, "pause")
        // The manager's surface teardown is handed to the GL thread through the renderer, and
        // onPause then pauses that thread and its surface.
        mTextureRender.runOnGlThread {
            mTextureManager.onSurfaceDestroyed()
        }
        onPause()
    }

    override fun requestTextureRender() {
        requestRender()
    }

    override fun destroy() {

    }

    override fun onLayoutChanged(ori: Int, multiWindow: Boolean, width: Int, height: Int) {

    }

    /**
     * It is an inner class so it can read mIsHDR10 and record mGLThread on the outer view.
     */
    inner class CustomWindowSurfaceFactory : GLSurfaceView.EGLWindowSurfaceFactory {
        override fun createWindowSurface(
            egl: EGL10,
            display: EGLDisplay,
            config: EGLConfig,
            nativeWindow: Any
        ): EGLSurface {
            return try {
                // The attribute list names one colour space and ends with EGL_NONE, as EGL
                // attribute lists must.
                val attribute = intArrayOf(
                    EGL_GL_COLORSPACE_KHR, if (mIsHDR10) EGL_GL_COLORSPACE_BT2020_PQ_EXT else EGL_GL_COLORSPACE_DISPLAY_P3_PASSTHROUGH_EXT,
                    EGL10.EGL_NONE
                )
                // The attributes are passed only when ColorModeUtils.isColorModeNature() or
                // mIsHDR10 is true; otherwise null gives the default colour space.
                egl.eglCreateWindowSurface(
                    display, config, nativeWindow,
                    if (ColorModeUtils.isColorModeNature() || mIsHDR10) attribute else null
                )
                    .also {
                        Log.d(TAG,
                            "create custom WindowSurface for display p3, currentColorMode ${ColorModeUtils.currentColorMode}"
                        )
                    }
            } catch (e: IllegalArgumentException) {
                // On IllegalArgumentException the surface is created again with no attribute list.
                Log.e(TAG, "eglCreateWindowSurface", e)
                egl.eglCreateWindowSurface(display, config, nativeWindow, null)
            }.also {
                // This runs after either branch, and the !! makes a null EGLSurface throw instead
                // of being returned.
                mGLThread = Thread.currentThread()
            }!!
        }

        override fun destroySurface(egl: EGL10, display: EGLDisplay, surface: EGLSurface) {
            Log.d(TAG, "destroySurface")
            egl.eglDestroySurface(display, surface)
        }

    }

    companion object{
        @JvmField
        val TAG = Log.Tag("CameraGLSurfaceView")

        private val EGL_GL_COLORSPACE_KHR = 0x309D
        private val EGL_GL_COLORSPACE_SCRGB_LINEAR_EXT = 0x3350
        private val EGL_GL_COLORSPACE_DISPLAY_P3_LINEAR_EXT = 0x3362
        private val EGL_GL_COLORSPACE_DISPLAY_P3_EXT = 0x3363
        private val EGL_GL_COLORSPACE_DISPLAY_P3_PASSTHROUGH_EXT = 0x3490
        private val EGL_GL_COLORSPACE_BT2020_PQ_EXT = 0x3340
    }
}
