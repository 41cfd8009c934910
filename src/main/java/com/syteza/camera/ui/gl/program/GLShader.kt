/*
 * Draws a full-screen textured quad with the frame_glvs/frame_glfs program. The quad's four
 * vertices sit in one VBO that initVBO fills with interleaved X, Y, U, V floats. render points the
 * position and texture-coordinate attributes into that buffer at byte offsets 0 and 8 with a
 * 16-byte stride. It then sets whichever MVP, sampler and alpha uniforms the program has and draws
 * a four-vertex triangle strip. initVBO must run on the GL thread before render, and deleteVBO
 * frees the buffer.
 */
package com.syteza.camera.ui.gl.program

import android.opengl.GLES30
import com.syteza.camera.common.R
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.ui.gl.util.activeTexture
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.deleteVbo
import com.syteza.camera.ui.gl.util.drawArrays
import com.syteza.camera.ui.gl.util.generateVbo
import com.syteza.camera.ui.gl.util.setVboFloats

class GLShader : BaseShader(R.raw.frame_glvs, R.raw.frame_glfs) {

    companion object {
        @JvmField
        val TAG = Log.Tag("GLShader")
        const val POSITION_DATA_SIZE = 2
        @JvmStatic
        val NORMAL_DATA_SIZE = 2
        @JvmStatic
        val VBO_POSITION_OFFSET = 0
        @JvmStatic
        val VBO_NORMAL_OFFSET = VBO_POSITION_OFFSET + Float.SIZE_BYTES * 2
        @JvmStatic
        val VERTICES_DATA_STRIDE = POSITION_DATA_SIZE + NORMAL_DATA_SIZE
        @JvmStatic
        val VERTICES_DATA_STRIDE_BYTES = VERTICES_DATA_STRIDE * Float.SIZE_BYTES

        /**
         * Vertex order is bottom-left, bottom-right, top-left, top-right, so the triangle strip
         * draws (0,1,2) and (1,2,3) and covers clip space -1..1 with UVs 0..1.
         */
        @JvmStatic
        val VERTICES_NORMALS = floatArrayOf(
            //  X    Y   U   V
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
        )
    }

    /**
     * -1 means no buffer yet; render hands this id to both attributes, so initVBO must come first.
     */
    private var mVBOId: Int = -1

    fun render(stextureId: Int, viewMatrix: FloatArray) {
        use()

        // Bind the geometric data
        getProgramAttribute(ProgramAttribute.AttributeKey.POSITION)
            .set(POSITION_DATA_SIZE, GLES30.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VBO_POSITION_OFFSET, mVBOId)
        getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD)
            .set(NORMAL_DATA_SIZE, GLES30.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VBO_NORMAL_OFFSET, mVBOId)

        // Bind the texture data
        if (null != getProgramUniform(ProgramUniform.UniformKey.MVP_MATRIX)) {
            setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, viewMatrix)
        }
        if (null != getProgramUniform(ProgramUniform.UniformKey.S_TEXTURE)) {
            // The sampler reads unit 0, which matches the GL_TEXTURE0 unit activated before the
            // texture is bound.
            setUniformValue(ProgramUniform.UniformKey.S_TEXTURE, 0)
            activeTexture(GLES30.GL_TEXTURE0)
            bindTexture(GLES30.GL_TEXTURE_2D, stextureId)
        }
        if (null != getProgramUniform(ProgramUniform.UniformKey.ALPHA)) {
            setUniformValue(ProgramUniform.UniformKey.ALPHA, 1f)
        }

        // Applies the attribute settings made above; it must run before drawArrays.
        pushAttributes()

        // Draw the quad
        drawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun initVBO() {
        mVBOId = generateVbo()
        setVboFloats(mVBOId, VERTICES_NORMALS)
    }

    fun deleteVBO() {
        deleteVbo(mVBOId)
        mVBOId = -1
    }
}
