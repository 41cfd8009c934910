/*
 * Base for textures that keep a viewport, a device orientation and an optional extra texture that
 * subclasses may hand drawing to. Size and orientation changes are passed on to the extra texture,
 * and subclasses supply onRender and release.
 */
package com.syteza.camera.renderer.texture

import android.opengl.GLES30
import com.syteza.camera.app.OrientationManager
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.ViewPort
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.ui.gl.util.MatrixUtils

abstract class Texture(val mRenderer: IRenderer) {
    /**
     * Replaced only through setExtraTexture, on the GL thread.
     */
    var mExtraTexture: ExtraTexture? = null
    var mViewPort = ViewPort(0, 0, 0, 0)
    var mOrientation: OrientationManager.DeviceOrientation = OrientationManager.DeviceOrientation.CLOCKWISE_0

    /**
     * Posts the swap to the GL thread, so the old extra texture is released and replaced between
     * frames; passing null detaches it.
     */
    fun setExtraTexture(extraTexture: ExtraTexture?) {
        mRenderer.runOnGlThread {
            mExtraTexture?.release()
            mExtraTexture = extraTexture
        }
    }

    /**
     * The arguments arrive as width, height, left, top, but ViewPort.set takes left and top first.
     */
    open fun updateViewSize(width: Int, height: Int, left: Int=0, top: Int=0) {
        mViewPort.set(left, top, width, height)
    }

    open fun onPreDraw(customPVBO: Int = VboManager.INVALID_VBO_ID,
                       textureVertices: FloatArray? = null) {
    }

    open fun onDeviceOrientationChanged(orientation: OrientationManager.DeviceOrientation) {
        mOrientation = orientation
        mExtraTexture?.onDeviceOrientationChanged(orientation)
    }

    abstract fun onRender(textureId: Int = -1,
                          color: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f),
                          matrix: FloatArray = MatrixUtils.getOriginalMatrix())

    abstract fun release()

    companion object
    {
        const val TEXTURE_INVAILD = -1
        const val FINAL_PREVIEW = 20481
        // Texture units are GL_TEXTURE0 plus offsets 0 to 5, one per input plane or mask, so all
        // of them can be bound at once without clashing.
        const val PREVIEW_TEXTURE = GLES30.GL_TEXTURE0 + 0
        const val YUV_Y_TEXTURE = GLES30.GL_TEXTURE0 + 1
        const val YUV_UV_TEXTURE = GLES30.GL_TEXTURE0 + 2
        const val YUV_U_TEXTURE = GLES30.GL_TEXTURE0 + 3
        const val YUV_V_TEXTURE = GLES30.GL_TEXTURE0 + 4
        const val MASK_TEXTURE = GLES30.GL_TEXTURE0 + 5
    }

}
