package com.syteza.camera.renderer.view

import android.graphics.SurfaceTexture
import com.syteza.camera.renderer.SynchronizedRunnable
import com.syteza.camera.renderer.TextureManager
import com.syteza.camera.renderer.TextureRenderer
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.util.Size

/**
 * Contract between the camera renderer and the view hosting it. CameraGLSurfaceView backs it with
 * GLSurfaceView's GL thread, event queue and dirty-only redraws. destroy and onLayoutChanged may
 * do nothing there.
 */
interface RendererView {

    /**
     * 是否是 Render 线程
     */
    fun isRenderThread(): Boolean

    /**
     * View 执行 runnable
     */
    fun postView(runnable: Runnable)

    /**
     * 获取 view的宽高
     */
   fun getRenderViewSize(): Size

    /**
     * 设置纹理绘制Render管理
     */
    fun setTextureRender(renderer: TextureRenderer, textureManager: TextureManager)

    /**
     * 获取Shader格式化类
     */
    fun getShaderFactory(): ShaderFactory

    /**
     * 获取Surface 纹理管理
     */
    fun getViewSurfaceTexture(): SurfaceTexture

    /**
     * 获取纹理绘制Render管理
     */
    fun getTextureRender(): TextureRenderer

    /**
     *  添加任务到  render 线程执行
     */
    fun queueEvent(r: SynchronizedRunnable)

    /**
     * Manager
     */
    fun getTextureManager(): TextureManager

    /**
     * 通知render 渲染一帧纹理数据
     */
    fun requestTextureRender()

    /**
     * 通知需要重新计算 布局
     */
    fun onLayoutChanged(ori: Int, multiWindow: Boolean, width: Int, height: Int)

    /**
     * Resume
     */
    fun resume()

    /**
     * pause
     */
    fun pause()

    /**
     * release
     */
    fun destroy()


}
