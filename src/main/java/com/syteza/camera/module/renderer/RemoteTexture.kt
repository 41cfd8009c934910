/*
 * Draws I420 frames passed to updateInterVideoData through an I420 shader into an offscreen
 * buffer, whose texture id is returned by getRemoteTexture. updateInterVideoData only stores the
 * buffer and records a size change. onRender does all the GL work: it lazily creates the vertex
 * buffers, the shader and three plane textures, rebuilds the offscreen buffer after a size change,
 * uploads the Y, U and V planes and draws a four-vertex triangle strip. A zoom set through
 * setDonkeyZoomValue takes effect at the next onRender, which rebuilds the texture-coordinate
 * buffer. release frees the GL objects, after which getRemoteTexture returns null.
 */
package com.syteza.camera.module.renderer

import android.opengl.GLES30

import com.syteza.camera.developer.debug.Log
import com.syteza.camera.interconnect.R
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.renderer.texture.Texture
import com.syteza.camera.ui.gl.program.BaseShader
import com.syteza.camera.ui.gl.program.OffScreenBuffer
import com.syteza.camera.ui.gl.program.ProgramAttribute
import com.syteza.camera.ui.gl.program.ProgramUniform
import com.syteza.camera.ui.gl.util.MatrixUtils
import com.syteza.camera.ui.gl.util.activeTexture
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.deleteTexture
import com.syteza.camera.ui.gl.util.deleteVbo
import com.syteza.camera.ui.gl.util.drawArrays
import com.syteza.camera.ui.gl.util.generateTexture
import com.syteza.camera.ui.gl.util.texImage2D
import com.syteza.camera.ui.gl.util.texSubImage2D
import com.syteza.camera.ui.gl.util.viewport

import java.nio.ByteBuffer

class RemoteTexture(
    mRenderer: IRenderer,
    val mInfo: Info
) : Texture(mRenderer) {

    companion object {
        @JvmField
        val TAG = Log.Tag("RemoteTexture")
    }

    /**
     * Offscreen target drawn into each frame. It stays null until onRender handles the first size
     * change, and is replaced on every later size change.
     */
    private var mDeputyPreview: OffScreenBuffer? = null
    /**
     * Set by updateInterVideoData and consumed by onRender, which rebuilds the offscreen buffer at
     * mWidth by mHeight.
     */
    private var mViewChanged = false
    private var mHeight = 0
    private var mWidth = 0
    private var mI420Shader: BaseShader? = null
    private var mYUVBuffer: ByteBuffer? = null
    /**
     * A value of -1 means the plane texture has not been generated yet; onRender generates each of
     * the three on first use.
     */
    private var mYTextureId = -1
    private var mUTextureId = -1
    private var mVTextureId = -1
    /**
     * Assigning this field directly does not set mUpdateDonkeyZoom, so an existing
     * texture-coordinate buffer keeps the old crop; setDonkeyZoomValue also raises the flag.
     */
    var mDonkeyZoomValue = 1.0f
    private var mUpdateDonkeyZoom = false
    /**
     * True when the plane textures need fresh storage through texImage2D. False means the next
     * frame overwrites the existing storage with texSubImage2D.
     */
    private var mNewTex = true
    private var mMatrix = MatrixUtils.getOriginalMatrix()
    /**
     * The position buffer comes from the VERTICES_NORMALS data and the texture-coordinate buffer
     * from cropped VERTICES data; initCustomPreviewVBO creates both lazily.
     */
    private var mCustomPositionVBO = VboManager.INVALID_VBO_ID
    private var mCustomVerticalVBO = VboManager.INVALID_VBO_ID

    fun setDonkeyZoomValue(zoomValue: Float) {
        this.mDonkeyZoomValue = zoomValue
        mUpdateDonkeyZoom = true
    }


    /**
     * Runs at the start of every onRender. Each step is skipped once its buffer exists, so frames
     * with no zoom change reach none of the buffer calls here.
     */
    private fun initCustomPreviewVBO() {

        if (mCustomPositionVBO == VboManager.INVALID_VBO_ID) {
            mCustomPositionVBO = mRenderer.vboManager?.getVboId(VboManager.VboType.VERTICES_NORMALS)
                ?: VboManager.INVALID_VBO_ID
        }

        // A pending zoom change drops the existing buffer so the block below rebuilds it. The flag
        // is cleared only when there was a buffer to drop.
        if (mUpdateDonkeyZoom && mCustomVerticalVBO != VboManager.INVALID_VBO_ID) {
            deleteVbo(mCustomVerticalVBO)
            mCustomVerticalVBO = VboManager.INVALID_VBO_ID
            mUpdateDonkeyZoom = false
        }

        if (mCustomVerticalVBO == VboManager.INVALID_VBO_ID) {
            val scaleRGB = mDonkeyZoomValue
            // The clone keeps the crop below from altering the shared VERTICES data.
            val baseVer = VboManager.VboType.VERTICES.getData().clone()
            // The reciprocal of the zoom is applied to both axes, so a zoom of 2.0 gives 0.5 and a
            // zoom of 1.0 gives 1.0. A zoom of 0 yields Infinity rather than an exception, because
            // this is float division.
            val scale = 1 / scaleRGB
            MatrixUtils.cropCenterBg(baseVer, scale, scale)
            mCustomVerticalVBO =
                mRenderer.vboManager?.getCustomVbo(baseVer)
                    ?: VboManager.INVALID_VBO_ID
        }
    }

    /**
     * Makes no GL calls; it only stores state that the next onRender reads.
     */
    fun updateInterVideoData(width: Int, height: Int, i420Buffer: ByteBuffer) {
        Log.d(TAG, "updateInterVideoData $width, $height")
        // updateViewSize also runs here, so once mViewPort holds the new size, later frames of the
        // same size do not set mViewChanged again.
        if (width != mViewPort.width || height != mViewPort.height) {
            updateViewSize(width, height)
            mViewChanged = true
            mWidth = width
            mHeight = height
        }
        // The caller's buffer itself is kept, not a copy. onRender moves its position to each
        // plane start, so it must hold at least width*height*3/2 bytes laid out as Y, then U, then
        // V.
        mYUVBuffer = i420Buffer
    }

    private fun initShader() {
        if (mI420Shader == null) {
            mI420Shader = BaseShader(
                R.raw.camera_preview_glvs,
                R.raw.i420_glfs
            )
        }
    }

    /**
     * The textureId, color and matrix arguments are ignored. Lazy setup runs on every call, but
     * drawing happens only when both an offscreen buffer and a stored frame exist.
     */
    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        initCustomPreviewVBO()
        initShader()
        if (mYTextureId == -1) {
            mYTextureId = generateTexture(GLES30.GL_TEXTURE_2D)
        }
        if (mUTextureId == -1) {
            mUTextureId = generateTexture(GLES30.GL_TEXTURE_2D)
        }
        if (mVTextureId == -1) {
            mVTextureId = generateTexture(GLES30.GL_TEXTURE_2D)
        }
        // The old buffer is released before a new one is made at the stored size. mNewTex forces
        // the plane textures to be reallocated at the new dimensions, since texSubImage2D cannot
        // grow them.
        if (mViewChanged) {
            if (mDeputyPreview != null) {
                mDeputyPreview?.release()
            }
            updateViewSize(mWidth, mHeight)
            mDeputyPreview = OffScreenBuffer(mViewPort.width, mViewPort.height)
            mNewTex = true
            mViewChanged = false
        }
        // The local copies let the null checks smart-cast the mutable fields.
        val mDeputyPreview = mDeputyPreview
        if (mDeputyPreview != null && mYUVBuffer != null) {
            mDeputyPreview.bind()
            viewport(0, 0, mViewPort.width, mViewPort.height)
            val mI420Shader = mI420Shader
            if (mI420Shader != null) {
                mI420Shader.use()
                mI420Shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION)
                    .set(
                        VboManager.POSITION_DATA_SIZE,
                        GLES30.GL_FLOAT,
                        false,
                        VboManager.VERTICES_DATA_STRIDE_BYTES,
                        VboManager.VBO_POSITION_OFFSET,
                        mCustomPositionVBO
                    )
                mI420Shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD)
                    .set(
                        VboManager.NORMAL_DATA_SIZE,
                        GLES30.GL_FLOAT,
                        false,
                        VboManager.VBO_NORMAL_OFFSET,
                        VboManager.VBO_POSITION_OFFSET,
                        mCustomVerticalVBO
                    )
                if (mI420Shader.getProgramUniform(ProgramUniform.UniformKey.MVP_MATRIX) != null) {
                    mI420Shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMatrix!!)
                }
                // 将Y的buffer数据放入纹理中去
                mYUVBuffer!!.position(0)
                // Each sampler uniform is set to the unit its plane is bound on: Y on unit 1, U on
                // 3 and V on 4. The uniform values and the activeTexture calls must stay paired.
                if (mI420Shader.getProgramUniform(ProgramUniform.UniformKey.Y_TEXTURE) != null) {
                    mI420Shader.setUniformValue(ProgramUniform.UniformKey.Y_TEXTURE, 1)
                    activeTexture(GLES30.GL_TEXTURE1)
                    bindTexture(GLES30.GL_TEXTURE_2D, mYTextureId)
                    // A one-byte row alignment lets rows whose byte width is not a multiple of
                    // four upload without padding, which matters for the half-width chroma planes.
                    // The setting persists for the U and V uploads below.
                    GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1)
                    if (mNewTex) {
                        texImage2D(
                            GLES30.GL_TEXTURE_2D,
                            0,
                            GLES30.GL_LUMINANCE,
                            mViewPort.width,
                            mViewPort.height,
                            0,
                            GLES30.GL_LUMINANCE,
                            GLES30.GL_UNSIGNED_BYTE,
                            mYUVBuffer!!
                        )
                    } else {
                        texSubImage2D(
                            GLES30.GL_TEXTURE_2D,
                            0,
                            0,
                            0,
                            mViewPort.width,
                            mViewPort.height,
                            GLES30.GL_LUMINANCE,
                            GLES30.GL_UNSIGNED_BYTE,
                            mYUVBuffer!!
                        )
                    }
                }
                // 将U的buffer数据放入纹理中去
                mYUVBuffer!!.position(mViewPort.width * mViewPort.height)
                // The U plane starts right after the Y plane. For 640x480, Y is 307200 bytes at
                // offset 0, and U is 320x240 = 76800 bytes at offset 307200.
                if (mI420Shader.getProgramUniform(ProgramUniform.UniformKey.U_TEXTURE) != null) {
                    mI420Shader.setUniformValue(ProgramUniform.UniformKey.U_TEXTURE, 3)
                    activeTexture(GLES30.GL_TEXTURE3)
                    bindTexture(GLES30.GL_TEXTURE_2D, mUTextureId)
                    if (mNewTex) {
                        texImage2D(
                            GLES30.GL_TEXTURE_2D,
                            0,
                            GLES30.GL_LUMINANCE,
                            mViewPort.width / 2,
                            mViewPort.height / 2,
                            0,
                            GLES30.GL_LUMINANCE,
                            GLES30.GL_UNSIGNED_BYTE,
                            mYUVBuffer!!
                        )
                    } else {
                        texSubImage2D(
                            GLES30.GL_TEXTURE_2D,
                            0,
                            0,
                            0,
                            mViewPort.width / 2,
                            mViewPort.height / 2,
                            GLES30.GL_LUMINANCE,
                            GLES30.GL_UNSIGNED_BYTE,
                            mYUVBuffer!!
                        )
                    }
                }
                // 将V的buffer数据放入纹理中去
                mYUVBuffer!!.position(mViewPort.height * mViewPort.width * 5 / 4)
                // V follows U at width*height*5/4. For 640x480 that offset is 384000, and the
                // plane again covers 76800 bytes.
                if (mI420Shader.getProgramUniform(ProgramUniform.UniformKey.V_TEXTURE) != null) {
                    mI420Shader.setUniformValue(ProgramUniform.UniformKey.V_TEXTURE, 4)
                    activeTexture(GLES30.GL_TEXTURE4)
                    bindTexture(GLES30.GL_TEXTURE_2D, mVTextureId)
                    if (mNewTex) {
                        texImage2D(
                            GLES30.GL_TEXTURE_2D,
                            0,
                            GLES30.GL_LUMINANCE,
                            mViewPort.width / 2,
                            mViewPort.height / 2,
                            0,
                            GLES30.GL_LUMINANCE,
                            GLES30.GL_UNSIGNED_BYTE,
                            mYUVBuffer!!
                        )
                    } else {
                        texSubImage2D(
                            GLES30.GL_TEXTURE_2D,
                            0,
                            0,
                            0,
                            mViewPort.width / 2,
                            mViewPort.height / 2,
                            GLES30.GL_LUMINANCE,
                            GLES30.GL_UNSIGNED_BYTE,
                            mYUVBuffer!!
                        )
                    }
                }
                // The attribute setup is pushed before the draw so the strip's four vertices read
                // from the two buffers set above.
                mI420Shader.pushAttributes()
                drawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
                mDeputyPreview.unBind()
            }
            // Later frames switch to texSubImage2D only after a completed upload.
            mNewTex = false
        }
    }

    /**
     * Returns null until a frame size has been set and onRender has built the offscreen buffer.
     */
    fun getRemoteTexture(): Int? {
        return if (mDeputyPreview != null) (mDeputyPreview as OffScreenBuffer).texture else null
    }

    /**
     * Frees the VBOs, the offscreen buffer and the plane textures. Afterwards getRemoteTexture
     * returns null until a size change makes onRender build a new buffer.
     */
    override fun release() {
        Log.d(TAG, "release")
        if (mCustomPositionVBO != VboManager.INVALID_VBO_ID) {
            mRenderer.vboManager?.deleteCustomVbo(mCustomPositionVBO)
            mCustomPositionVBO = VboManager.INVALID_VBO_ID
        }
        if (mCustomVerticalVBO != VboManager.INVALID_VBO_ID) {
            mRenderer.vboManager?.deleteCustomVbo(mCustomVerticalVBO)
            mCustomVerticalVBO = VboManager.INVALID_VBO_ID
        }
        mDeputyPreview?.release()
        mDeputyPreview = null
        // clear only resets the buffer's position and limit; the bytes stay and the caller's own
        // reference remains usable.
        mYUVBuffer?.clear()
        mYUVBuffer = null
        deleteTexture(mYTextureId)
        deleteTexture(mUTextureId)
        deleteTexture(mVTextureId)
        mI420Shader = null
    }
}
