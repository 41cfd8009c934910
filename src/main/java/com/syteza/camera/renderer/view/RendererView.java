/*
 * Contract for a view that hosts rendering: checking for and posting work to the render thread or
 * the view, reading the view's size and SurfaceTexture, attaching a texture renderer with its
 * texture manager, requesting frames, reporting layout changes (orientation, multi-window, width,
 * height) and following the resume, pause and destroy lifecycle.
 */
package com.syteza.camera.renderer.view;

import android.graphics.SurfaceTexture;

import com.syteza.camera.renderer.SynchronizedRunnable;
import com.syteza.camera.renderer.TextureManager;
import com.syteza.camera.renderer.TextureRenderer;
import com.syteza.camera.renderer.program.ShaderFactory;
import com.syteza.camera.util.Size;

/**
 * Render-thread tasks go through queueEvent as a SynchronizedRunnable, while view tasks go through
 * postView as a plain Runnable.
 */
public interface RendererView {

    /**
     * 是否是 Render 线程
     */
    boolean isRenderThread();

    /**
     * View 执行 runnable
     */
    void postView(Runnable runnable);

    /**
     * 获取 view的宽高
     */
    Size getRenderViewSize();

    /**
     * 设置纹理绘制Render管理
     */
    void setTextureRender(TextureRenderer renderer, TextureManager textureManager);

    /**
     * 获取Shader格式化类
     */
    ShaderFactory getShaderFactory();

    /**
     * 获取Surface 纹理管理
     */
    SurfaceTexture getViewSurfaceTexture();

    /**
     * 获取纹理绘制Render管理
     */
    TextureRenderer getTextureRender();

    /**
     *  添加任务到  render 线程执行
     */
    void queueEvent(SynchronizedRunnable r);

    /**
     * Manager
     */
    TextureManager getTextureManager();

    /**
     * 通知render 渲染一帧纹理数据
     */
    void requestTextureRender();

    /**
     * 通知需要重新计算 布局
     */
    void onLayoutChanged(int ori, boolean multiWindow, int width, int height);

    /**
     * Resume
     */
    void resume();

    /**
     * pause
     */
    void pause();

    /**
     * release
     */
    void destroy();


}
