/*
 * Wraps one GL program, built from a vertex and a fragment shader, so that it can draw a quad.
 * initVAO must run first: it records a VBO's position layout, and optionally its
 * texture-coordinate layout, into a new VAO, and it keeps the VBO id and stride. render makes the
 * program current and fills each uniform the program declares from its arguments. It then draws
 * four vertices, either through a VAO or, when custom buffers are given, by restaging both
 * attributes against those buffers. deleteVAO releases the VAO that initVAO made.
 */
package com.syteza.camera.renderer.program

import android.opengl.GLES31
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.program.VboManager.Companion.INVALID_VBO_ID
import com.syteza.camera.renderer.program.VboManager.Companion.NORMAL_DATA_SIZE
import com.syteza.camera.renderer.program.VboManager.Companion.POSITION_DATA_SIZE
import com.syteza.camera.renderer.program.VboManager.Companion.VBO_NORMAL_OFFSET
import com.syteza.camera.renderer.program.VboManager.Companion.VBO_POSITION_OFFSET
import com.syteza.camera.renderer.program.VboManager.Companion.VERTICES_DATA_STRIDE_BYTES
import com.syteza.camera.ui.gl.program.BaseShader
import com.syteza.camera.ui.gl.program.ProgramAttribute
import com.syteza.camera.ui.gl.program.ProgramUniform.UniformKey
import com.syteza.camera.ui.gl.util.activeTexture
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.bindVAO
import com.syteza.camera.ui.gl.util.deleteVAO
import com.syteza.camera.ui.gl.util.drawArrays
import com.syteza.camera.ui.gl.util.generateVAO
import com.syteza.camera.ui.gl.util.setLineWidth
import com.syteza.camera.ui.gl.util.MatrixUtils

class Shader(vertex: Int, fragment: Int) : BaseShader(vertex, fragment) {
    companion object {
        @JvmField
        val TAG = Log.Tag("Shader")
        /**
         * The value 0 is used here for unbinding and for the "no VAO" test, while mVaoId starts
         * from BaseShader's own constant.
         */
        @JvmStatic
        val INVALID_VAO_ID = 0
    }

    var mVaoId: Int = BaseShader.INVALID_VAO_ID
    /**
     * Holds the buffer given to initVAO; render's custom-buffer path reads any attribute that has
     * no buffer of its own from here.
     */
    private var mVboId: Int = INVALID_VBO_ID
    /**
     * Byte stride of positions in mVboId: 16 for X, Y, U, V vertices and 8 for the bare X, Y pairs
     * that RECT uses.
     */
    private var mStride: Int = VERTICES_DATA_STRIDE_BYTES

    /**
     * Must run before the first render without custom buffers, because mVaoId is created only
     * here.
     */
    fun initVAO(vbo: Int, stride: Int = VERTICES_DATA_STRIDE_BYTES, needTexture: Boolean = true) {
        mVaoId = generateVAO()
        mVboId = vbo
        mStride = stride
        // Positions are two floats at offset 0 with the caller's stride, so the same call handles
        // both 16-byte quad data and 8-byte rectangle data.
        getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(POSITION_DATA_SIZE, GLES31.GL_FLOAT, false, stride,
                VBO_POSITION_OFFSET, vbo)
        if (needTexture) {
            // Texture coordinates always use the fixed 16-byte stride and start 8 bytes in, after
            // X and Y, whatever stride was passed; RECT is set up with needTexture false because
            // its data has no U, V.
            getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(NORMAL_DATA_SIZE, GLES31.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                    VBO_NORMAL_OFFSET, vbo)
        }
        // pushAttributes runs while mVaoId is bound, so the staged attribute state is recorded in
        // that VAO; binding 0 afterwards keeps later attribute calls from changing it.
        bindVAO(mVaoId)
        pushAttributes()
        bindVAO(INVALID_VAO_ID)
    }

    fun deleteVAO() {
        // Id 0 is never handed to GL for deletion, and mVaoId keeps its value after the call.
        if (mVaoId != INVALID_VAO_ID) {
            deleteVAO(mVaoId)
        }
    }

    /**
     * A uniform is set only if this program declares it, so every shader shares this signature and
     * ignores the parameters it lacks. With neither custom VBO given, the stored VAO draws 4
     * vertices. Positional callers pass 0 for mode, vaoId, sTextureType and alpha and null for the
     * arrays: each of those means the default.
     */
    fun render(posVboId: Int = INVALID_VBO_ID,
               texVboId: Int = INVALID_VBO_ID,
               mode: Int = GLES31.GL_TRIANGLE_STRIP,
               vaoId: Int = mVaoId,
               texMatrix: FloatArray? = MatrixUtils.getOriginalMatrix(),
               sTextureType: Int = GLES31.GL_TEXTURE_2D,
               textureId: Int = 0,
               alpha: Float = 1.0f,
               color: FloatArray? = floatArrayOf(1f, 1f, 1f, 1f),
               roundRadius: Float = 0f,
               radius: Float = 0f,
               showBorder : Int = 0,// 1 = 显示边框
               onlyBorder : Int = 0,
               textBg: Int = 0,
               lineWidth: Float = 0f,
               grey: Int = 0,
               blurRatio: Int = 0,
               blurOffset: FloatArray? = floatArrayOf(1f, 0f),
               blurWeight: Float = 0f) {
        // The program is made current first because every uniform write below and the draw itself
        // act on the current program.
        use()
        getProgramUniform(UniformKey.MVP_MATRIX)?.let {
            setUniformValue(UniformKey.MVP_MATRIX, texMatrix ?: MatrixUtils.getOriginalMatrix())
        }
        // The sampler is pinned to unit 0 and textureId is bound on that unit, so unit 0 is the
        // active texture unit after any render on a program that samples.
        getProgramUniform(UniformKey.S_TEXTURE)?.let {
            setUniformValue(UniformKey.S_TEXTURE, 0)
            activeTexture(GLES31.GL_TEXTURE0)
            bindTexture(if (sTextureType == 0) GLES31.GL_TEXTURE_2D else sTextureType, textureId)
        }
        getProgramUniform(UniformKey.ALPHA)?.let {
            setUniformValue(UniformKey.ALPHA, if (alpha == 0f) 1.0f else alpha)
        }
        getProgramUniform(UniformKey.COLOR)?.let {
            setUniformValue(UniformKey.COLOR, color ?: floatArrayOf(1f, 1f, 1f, 1f))
        }
        getProgramUniform(UniformKey.GREY)?.let {
            setUniformValue(UniformKey.GREY, grey)
        }
        // 滤镜
        getProgramUniform(UniformKey.BLUR_RADIUS)?.let {
            setUniformValue(UniformKey.BLUR_RADIUS, blurRatio)
        }
        getProgramUniform(UniformKey.BLUR_OFFSET)?.let {
            setUniformValue(UniformKey.BLUR_OFFSET, blurOffset ?: floatArrayOf(1f, 0f))
        }
        getProgramUniform(UniformKey.BLUR_WEIGHT)?.let {
            setUniformValue(UniformKey.BLUR_WEIGHT, blurWeight)
        }

        // Only a positive width is applied: a program with a LINE_WIDTH uniform receives it as a
        // uniform, and any other program falls back to the GL line width through setLineWidth.
        if (lineWidth > 0) {
            getProgramUniform(UniformKey.LINE_WIDTH)?.let {
                setUniformValue(UniformKey.LINE_WIDTH, lineWidth)
            } ?: let {
                setLineWidth(lineWidth)
            }
        }
        // 圆角
        getProgramUniform(UniformKey.ROUND_RECT_RADIUS)?.let {
            setUniformValue(UniformKey.ROUND_RECT_RADIUS , roundRadius)
        }
        getProgramUniform(UniformKey.RADIUS)?.let {
            setUniformValue(UniformKey.RADIUS , radius)
        }
        getProgramUniform(UniformKey.SHOW_BORDER)?.let {
            setUniformValue(UniformKey.SHOW_BORDER , showBorder)
        }
        getProgramUniform(UniformKey.ONLY_BORDER)?.let {
            setUniformValue(UniformKey.ONLY_BORDER , onlyBorder)
        }

        getProgramUniform(UniformKey.TEXT_BG)?.let {
            setUniformValue(UniformKey.TEXT_BG,textBg)
        }


        if (posVboId == INVALID_VBO_ID && texVboId == INVALID_VBO_ID) {
            // A vaoId of 0 selects this shader's own VAO; any other id lets a caller draw through
            // a VAO set up elsewhere.
            bindVAO(if (vaoId == INVALID_VAO_ID) mVaoId else vaoId)
            // Draw the rectangle.
            drawArrays(if (mode == 0) GLES31.GL_TRIANGLE_STRIP else mode, 0, 4)
            bindVAO(INVALID_VAO_ID)
        } else {
            // Entered when either custom buffer is set, without binding a VAO. Positions are read
            // with a 16-byte stride, and texture coords are packed at 8 bytes per vertex from
            // offset 0. A buffer that is not given is read from the buffer passed to initVAO.
            getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(POSITION_DATA_SIZE, GLES31.GL_FLOAT, false,
                    if (posVboId == INVALID_VBO_ID) mStride else VERTICES_DATA_STRIDE_BYTES,
                    VBO_POSITION_OFFSET, if (posVboId == INVALID_VBO_ID) mVboId else posVboId)
            // With texVboId 0, U and V come from mVboId at offset 8 with a 16-byte stride, as in
            // initVAO; for a given buffer, VBO_NORMAL_OFFSET doubles as the 8-byte stride.
            getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(NORMAL_DATA_SIZE, GLES31.GL_FLOAT, false,
                    if (texVboId == INVALID_VBO_ID) VERTICES_DATA_STRIDE_BYTES else VBO_NORMAL_OFFSET,
                    if (texVboId == INVALID_VBO_ID) VBO_NORMAL_OFFSET else VBO_POSITION_OFFSET,
                    if (texVboId == INVALID_VBO_ID) mVboId else texVboId)
            // These settings replace the ones initVAO staged on the same attributes, and they are
            // pushed into whatever VAO is bound, which is 0 after the VAO branch has run.
            pushAttributes()
            drawArrays(if (mode == 0) GLES31.GL_TRIANGLE_STRIP else mode, 0, 4)
        }
    }
}
