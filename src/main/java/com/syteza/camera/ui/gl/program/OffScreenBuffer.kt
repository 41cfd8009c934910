/*
 * Wraps a GL framebuffer whose color attachment is one RGBA texture of width by height, for
 * rendering off screen and reading the result back. The constructor creates the FBO, checks it,
 * and restores the texture and framebuffer bindings to 0. bind and unBind switch rendering to and
 * from it, and readPixels copies its pixels into an int array that is reused across calls. release
 * deletes both GL objects and drops the arrays.
 */
package com.syteza.camera.ui.gl.program

import android.opengl.GLES30
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.ui.gl.util.bindFramebuffer
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.checkFramebufferStatus
import com.syteza.camera.ui.gl.util.deleteFbo
import com.syteza.camera.ui.gl.util.deleteTexture
import com.syteza.camera.ui.gl.util.framebufferTexture2D
import com.syteza.camera.ui.gl.util.generateFbo
import com.syteza.camera.ui.gl.util.generateTexture
import com.syteza.camera.ui.gl.util.getIntegerv
import com.syteza.camera.ui.gl.util.readPixels
import com.syteza.camera.ui.gl.util.texImage2D
import java.nio.IntBuffer

class OffScreenBuffer(
    val width: Int,
    val height: Int
) {
    companion object {
        const val DEBUG = true
        @JvmField
        val TAG = Log.Tag("OffScreenBuffer")
    }

    val frameBuffer: Int
    val texture: Int
    /**
     * Allocated on the first readPixels as width * height ints, each holding one pixel's four RGBA
     * bytes; stays null until then.
     */
    var bitmapBuffer: IntArray? = null
    /**
     * Wraps bitmapBuffer, so glReadPixels writes straight into that array.
     */
    var intBuffer: IntBuffer? = null
    /**
     * Not read or written inside this class.
     */
    var timeStamp: Long = 0

    init {
        // create frame buffer
        frameBuffer = generateFbo()

        // bind frame buffer
        bindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer)

        // create texture
        texture = generateTexture(GLES30.GL_TEXTURE_2D)

        // attach texture to frame buffer
        framebufferTexture2D(
            GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
            GLES30.GL_TEXTURE_2D, texture, 0
        )

        // set texture
        texImage2D(
            GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
            GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null
        )

        // The check runs after texImage2D, because a color attachment without storage leaves the
        // FBO incomplete; a failure is only logged and construction still finishes.
        val it = checkFramebufferStatus(GLES30.GL_FRAMEBUFFER)

        if (it != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "Failed to create FBO: $it")
        } else {
            Log.v(TAG, "Successfully created FBO {${hashCode()}}")
        }

        // restore frame buffer
        bindTexture(GLES30.GL_TEXTURE_2D, 0)
        // Rebinding 0 keeps construction from leaving this FBO as the draw target for later
        // rendering.
        bindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
    }

    /**
     * The frameBuffer and texture fields keep their now-deleted ids, so the object must not be
     * bound or read afterwards.
     */
    fun release() {
        // delete frame buffer and texture
        deleteFbo(frameBuffer)
        deleteTexture(texture)
        intBuffer?.clear()
        intBuffer = null
        bitmapBuffer = null
    }

    fun bind() {
        // bind frame buffer
        bindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer)
        // Reattaches the texture every time it is bound, as in the constructor.
        framebufferTexture2D(
            GLES30.GL_FRAMEBUFFER,
            GLES30.GL_COLOR_ATTACHMENT0,
            GLES30.GL_TEXTURE_2D,
            texture,
            0
        )
    }

    fun unBind() {
        // unbind
        bindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
    }

    /**
     * Saves the current framebuffer binding, switches only if it differs, and switches back
     * afterwards, so callers may read while another framebuffer is bound.
     */
    fun readPixels() {
        // bind frame buffer for read
        val original = IntArray(1)
        getIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, original, 0)
        val originalFrameBuffer = original[0]
        if (originalFrameBuffer != frameBuffer) {
            bindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer)
        }
        // read texture pixels
        createBitmapBuffer()
        // GL returns rows from the bottom-left origin, so the first width ints hold the image's
        // bottom row.
        readPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, intBuffer!!)

        // restore frame buffer
        if (originalFrameBuffer != frameBuffer) {
            bindFramebuffer(GLES30.GL_FRAMEBUFFER, originalFrameBuffer)
        }
    }

    private fun createBitmapBuffer() {
        // Allocates only once; width and height are vals, so the size stays correct on every later
        // call.
        if (null == bitmapBuffer) {
            Log.d(TAG, "createBitmapBuffer width:$width,height:$height")
            val buffer = IntArray(width * height)
            bitmapBuffer = buffer
            intBuffer = IntBuffer.wrap(buffer)
        }
    }
}
