package com.syteza.camera.renderer

import android.content.Context
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.renderer.program.Shader
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.program.VboManager

/**
 * Renderer services that textures and algo processors reach through Info: GL thread, sync lock,
 * shaders, VBOs, surface size.
 */
interface IRenderer {
    fun runOnGlThread(runnable: () -> Unit)
    fun runSyncLock(runnable: () -> Unit)
    fun prepareResource(runnable: () -> Unit)

    fun requestTextureRender(); //请求渲染预览帧

    val activtyContext: Context
    fun getShader(shaders: ShaderFactory.Shaders): Shader

    val vboManager: VboManager

    val shaderFactory: ShaderFactory

    val surfaceWidth: Int

    fun getSurfaceHeight(): Int

    val displayManager: MultiDisplayManager
}
