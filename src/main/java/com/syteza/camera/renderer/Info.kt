package com.syteza.camera.renderer

import android.content.Context
import com.syteza.camera.renderer.algo.BaseTexAgloProcessor
import com.syteza.camera.renderer.algo.TexAlgoManager
import com.syteza.camera.ui.gl.program.OffScreenBuffer

/**
 * Read-side view of the texture pipeline; TextureManager implements it and hands itself to the
 * camera, preview and display textures and the algo manager.
 */
interface Info {
    fun getAlgoProcessor(id: Int): BaseTexAgloProcessor
    fun getInputElement(cameraId: Int): InputElement
    /**
     * Both the array and its entries may be null, so callers check each.
     */
    fun getInputElements(): Array<InputElement?>?
    val mainInputElement: InputElement?
    fun getMainCameraId(): Int
    fun getAlgoManager(): TexAlgoManager
    fun getPreviewFBO(): OffScreenBuffer
    fun getRenderer(): IRenderer
    fun getContext(): Context
    fun getDeviceOrientation(): Int
    fun setProcessingFrameTs(timestamp: Long)
    fun getProcessingFrameDebug(): String
    fun getProcessingFrameTsStep(): String
}
