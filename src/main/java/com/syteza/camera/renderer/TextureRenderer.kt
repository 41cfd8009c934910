/*
 * Forwards GLSurfaceView render callbacks to the RendererView's texture manager, and serves
 * shaders, VBOs, the context, the display manager and the surface size to IRenderer callers. Frame
 * drawing runs while holding mLock. Work queued through runOnGlThread from another thread, and
 * work passed to runSyncLock, is wrapped in SynchronizedRunnable with that same lock.
 * prepareResource instead runs on a background pool without the lock. The surface size is cached
 * by onSurfaceChanged and is 0 until the first call.
 */
package com.syteza.camera.renderer

import android.content.Context
import android.opengl.GLSurfaceView
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.renderer.program.Shader
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.renderer.view.RendererView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class TextureRenderer(val mContext: Context, rendererView: RendererView, val mDisplayManager: MultiDisplayManager) : GLSurfaceView.Renderer, IRenderer {

    companion object {
        @JvmField
        val TAG = Log.Tag("TextureRenderer")
    }

    /**
     * Shared by onDrawFrame and by every runnable that runOnGlThread queues or that runSyncLock
     * runs.
     */
    private val mLock = Object()

    /**
     * The cached pool reuses idle threads for prepareResource tasks, which run off the render
     * thread and outside mLock.
     */
    private val mExecutor: ExecutorService = Executors.newCachedThreadPool()

    private var mSurfaceHeight: Int = 0

    private var mSurfaceWidth: Int = 0

    private val mRendererView: RendererView = rendererView

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        Log.d(TAG, "onSurfaceCreated")
        // Nothing is set up while the view has no SurfaceTexture; the view's renderViewSize is
        // used because the GL surface size arrives only later, in onSurfaceChanged.
        mRendererView.viewSurfaceTexture?.let { surfaceTexture ->
            mRendererView.textureManager.onSurfaceCreated(
                surfaceTexture, mRendererView.renderViewSize.width(), mRendererView.renderViewSize.height()
            )
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceChanged $width * $height")
        // Cached before forwarding so that getSurfaceWidth/getSurfaceHeight report the new size to
        // anything the texture manager calls.
        mSurfaceWidth = width
        mSurfaceHeight = height
        mRendererView.textureManager.onSurfaceChanged(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Holding mLock keeps queued runOnGlThread work and runSyncLock callers from interleaving
        // with a frame.
        synchronized(mLock) {
            mRendererView.textureManager.onDrawFrame()
        }
    }

    override fun getActivtyContext(): Context {
        return mContext
    }

    override fun getDisplayManager(): MultiDisplayManager {
        return mDisplayManager
    }

    override fun runOnGlThread(r: () -> Unit) {
        Log.d(TAG, "runOnGlThread:${mRendererView.isRenderThread()}")
        mRendererView.apply {
            // On the render thread, r runs at once, before this method returns, and no wrapper is
            // added.
            if (isRenderThread()) {
                r()
            } else {
                // From other threads, r runs later on the render thread, so the caller returns
                // before r has run.
                queueEvent(SynchronizedRunnable(mLock, r))
            }
        }
    }

    override fun runSyncLock(r: () -> Unit) {
        // Runs on the caller's thread, not the render thread, wrapped with the same lock as
        // drawing.
        SynchronizedRunnable(mLock, r).run()
    }

    override fun getVboManager(): VboManager? {
        return mRendererView.textureManager.vboManager
    }

    override fun getShaderFactory(): ShaderFactory {
        return mRendererView.shaderFactory
    }

    override fun getShader(shader: ShaderFactory.Shaders): Shader? {
        return mRendererView.shaderFactory.getShader(shader)
    }

    override fun requestTextureRender() {
        mRendererView.requestTextureRender()
    }

    override fun prepareResource(function: () -> Unit) {
        // Returns immediately and the task runs on a pool thread, so callers cannot rely on it
        // having finished.
        mExecutor.execute {
            function()
        }
    }

    override fun getSurfaceWidth(): Int {
        return mSurfaceWidth
    }

    override fun getSurfaceHeight(): Int {
        return mSurfaceHeight
    }
}
