/*
 * Keeps a reference to the interconnect preview texture passed in through setExtraPreviewTexture
 * and can outline that texture's vlog small view as a line loop with the RECT shader. It sets the
 * viewport to the small view's rectangle first, so the outline follows the inset. Rendering and
 * release do nothing here.
 */
package com.syteza.camera.module.renderer

import android.opengl.GLES30
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.texture.ExtraTexture
import com.syteza.camera.ui.gl.util.viewport

class InterConnectDisplayTexture(renderer: IRenderer) : ExtraTexture(renderer) {
    private var mExtraPreview: InterConnectPreviewTexture? = null

    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
    }

    // Outlines the vlog small view of the preview texture
    private fun drawVlogRect() {
        // A local copy lets the null check smart-cast, which a mutable property does not allow.
        val tex = mExtraPreview
        if (tex != null) {
            // mSmallRectViewPort is already in GL bottom-left coordinates, because the preview
            // texture converts it in drawVlogPreview.
            viewport(
                tex.mSmallRectViewPort.left, tex.mSmallRectViewPort.top,
                tex.mSmallRectViewPort.width, tex.mSmallRectViewPort.height
            )
            val shader = tex.mRenderer.getShader(ShaderFactory.Shaders.RECT)
            shader?.run {
                render(
                    mode = GLES30.GL_LINE_LOOP,
                    color = floatArrayOf(0.91f, 0.737f, 0.02f, 1f), //E8BC05FF
                    lineWidth = 5f
                )
            }
        }
    }

    override fun release() {

    }

    override fun setExtraPreviewTexture(preview: ExtraTexture?) {
        // An unchecked cast: passing null or any other ExtraTexture subtype makes it throw instead
        // of clearing the reference.
        mExtraPreview = preview as InterConnectPreviewTexture
    }
}
