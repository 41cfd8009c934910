/*
 * Declares the shared renderer state that texture stages receive: per-camera input elements, the
 * main input and camera id, the algorithm manager, preview framebuffer, renderer, context and
 * orientation. It also has a setter and two debug strings for the frame being processed.
 * TextureManager implements it and passes itself to its stages.
 */
package com.syteza.camera.renderer

import android.content.Context
import com.syteza.camera.renderer.algo.BaseTexAgloProcessor
import com.syteza.camera.renderer.algo.TexAlgoManager
import com.syteza.camera.ui.gl.program.OffScreenBuffer

interface Info {
    fun getAlgoProcessor(id: Int): BaseTexAgloProcessor?
    fun getInputElement(cameraId: Int): InputElement
    /**
     * One entry per camera slot, indexed by camera id.
     */
    fun getInputElements(): Array<InputElement>
    val mainInputElement: InputElement
    val mainCameraId: Int
    val algoManager: TexAlgoManager
    fun getPreviewFBO(): OffScreenBuffer?
    val renderer: IRenderer
    val context: Context
    val deviceOrientation: Int
    fun setProcessingFrameTs(timestamp: Long)
    val processingFrameDebug: String
    val processingFrameTsStep: String
}
