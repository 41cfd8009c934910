/*
 * Applies a lookup-table colour filter to an input texture and renders the result into a
 * caller-supplied output texture through its own framebuffer. The constructor builds the LUT
 * shader, uploads one PNG per Filters entry from assets into GL textures and creates the FBO. All
 * of these are GL calls, so a current GL context is needed. onRender draws nothing until
 * updateFilter has supplied an in-range filter index and an output texture. release deletes the
 * LUT textures and the FBO but not the output texture, which it never created.
 */
package com.syteza.camera.renderer.texture

import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.syteza.camera.core.R
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.ui.gl.program.BaseShader
import com.syteza.camera.ui.gl.program.ProgramAttribute
import com.syteza.camera.ui.gl.program.ProgramUniform
import com.syteza.camera.ui.gl.util.activeTexture
import com.syteza.camera.ui.gl.util.bindFramebuffer
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.deleteFbo
import com.syteza.camera.ui.gl.util.deleteTextures
import com.syteza.camera.ui.gl.util.drawArrays
import com.syteza.camera.ui.gl.util.framebufferTexture2D
import com.syteza.camera.ui.gl.util.generateFbo
import com.syteza.camera.ui.gl.util.generateTextures
import com.syteza.camera.ui.gl.util.texImage2D

class EffectTexture(renderer: IRenderer) : Texture(renderer) {
    private var mLutTextures: IntArray? = null
    private var mFilterShader: BaseShader? = null

    /**
     * -1 means no filter is selected, and onRender returns early.
     */
    private var mCurFilterId = -1
    private var mFrameBuffer = -1
    private var mOutputTexture = -1

    init {
        if (mFilterShader == null) {
            mFilterShader =
                BaseShader(R.raw.camera_preview_glvs, R.raw.lut_glfs)
        }

        if (mLutTextures == null) {
            // One texture is made per Filters value. Texture index i holds the LUT of the i-th
            // enum constant in declaration order.
            mLutTextures = generateTextures(GLES20.GL_TEXTURE_2D, Filters.values().size)
            val context = mRenderer.getActivtyContext()

            mLutTextures?.let {
                for (filters in Filters.values()) {
                    // For example, FILTER_COOL opens "3dLut/cool.png".
                    val input = context.assets.open(FILTER_DIR + filters.path + ".png")
                    val bitmap = input.use { stream -> BitmapFactory.decodeStream(stream) }
                    bindTexture(GLES20.GL_TEXTURE_2D, it[Filters.values().indexOf(filters)])
                    texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                    // The pixels are already in the GL texture, so the decoded bitmap can be
                    // recycled.
                    bitmap.recycle()
                }
            }
        }

        if (mFrameBuffer < 0){
            mFrameBuffer = generateFbo()
        }
    }

    override fun onRender(
        textureId: Int,
        color: FloatArray,
        matrix: FloatArray
    ) {
        //判断一下合法性，各种资源都处理好了，才能进行滤镜渲染
        val lutTextures = mLutTextures ?: return

        // The id must index into the LUT array, 0 to 6 for the seven filters. For example,
        // updateFilter(7, tex) leaves the screen untouched.
        if (mCurFilterId < 0 || mCurFilterId >= lutTextures.size || mOutputTexture < 0){
            return
        }

        if (mFrameBuffer < 0){
            return
        }

        val shader = mFilterShader ?: return


        // The output texture is reattached on every call because updateFilter may have changed it
        // since the last frame.
        bindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer)
        framebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D,
            mOutputTexture,
            0
        )

        shader.use()

        // Position and texture coordinates come from the same interleaved VBO, read at different
        // offsets with a shared stride.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(
            VboManager.POSITION_DATA_SIZE,
            GLES20.GL_FLOAT,
            false,
            VboManager.VERTICES_DATA_STRIDE_BYTES,
            VboManager.VBO_POSITION_OFFSET,
            mRenderer.vboManager!!.getVboId(VboManager.VboType.VERTICES_NORMALS)
        )

        shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(
            VboManager.NORMAL_DATA_SIZE,
            GLES20.GL_FLOAT,
            false,
            VboManager.VERTICES_DATA_STRIDE_BYTES,
            VboManager.VBO_NORMAL_OFFSET,
            mRenderer.vboManager!!.getVboId(VboManager.VboType.VERTICES_NORMALS)
        )

        // Each uniform is set only if the shader declares it.
        if (shader.getProgramUniform(ProgramUniform.UniformKey.MVP_MATRIX) != null) {
            shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, matrix)
        }

        if (shader.getProgramUniform(ProgramUniform.UniformKey.S_TEXTURE) != null) {
            // The input goes on texture unit 0 and the LUT on unit 5. Each sampler value must
            // match the unit activated next to it.
            shader.setUniformValue(ProgramUniform.UniformKey.S_TEXTURE, 0)
            activeTexture(GLES20.GL_TEXTURE0)
            bindTexture(GLES20.GL_TEXTURE_2D, textureId)
        }

        if (shader.getProgramUniform(ProgramUniform.UniformKey.M_TEXTURE) != null) {
            shader.setUniformValue(ProgramUniform.UniformKey.M_TEXTURE, 5)
            activeTexture(GLES20.GL_TEXTURE5)
            mLutTextures?.let {
                bindTexture(GLES20.GL_TEXTURE_2D, it[mCurFilterId])
            }
        }

        shader.pushAttributes()
        // Four vertices drawn as a triangle strip form one full quad.
        drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // Rebinding framebuffer 0 keeps later draws from landing in the output texture.
        bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    override fun release() {

        mLutTextures?.also {
            deleteTextures(it)
        }

        deleteFbo(mFrameBuffer)
    }

    /**
     * id selects a Filters entry by position: 0 is black_gold and 6 is warm. textureId becomes the
     * render target.
     */
    fun updateFilter(id: Int, textureId: Int) {
        mCurFilterId = id
        mOutputTexture = textureId
    }

    companion object {

        @JvmField
        val TAG = Log.Tag("EffectTexture")

        const val FILTER_DIR = "3dLut/"
    }

    /**
     * The declaration order fixes each filter's LUT texture index and the id that updateFilter
     * expects.
     */
    private enum class Filters(val path: String) {
        FILTER_BLACK_GOLD("black_gold"), FILTER_COOL("cool"), FILTER_FUJI("fuji"),
        FILTER_INK("ink"), FILTER_JAPANESE("japanese"), FILTER_RED_BLUE("red_blue"),
        FILTER_WARM("warm")
    }
}
