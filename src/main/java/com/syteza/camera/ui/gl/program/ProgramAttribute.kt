package com.syteza.camera.ui.gl.program

import android.opengl.GLES30
import com.syteza.camera.ui.gl.util.bindBuffer
import com.syteza.camera.ui.gl.util.enableVertexAttribArray
import com.syteza.camera.ui.gl.util.vertexAttribPointer

/**
 * One vertex attribute of a linked program at location handle. set() only stages how the
 * attribute reads its VBO; push() hands that to GL, recording it into the bound VAO if any.
 */
class ProgramAttribute(val name: String, val handle: Int) {

    /**
     * keyname is the attribute's name in the GLSL sources.
     */
    enum class AttributeKey(val keyname: String) {
        POSITION("vPosition"),
        TEXTURE_COORD("vTexCoord")
    }

    private var mSize = 0
    private var mType = GLES30.GL_FLOAT
    private var mNormalized = false
    private var mStride = 0
    private var mOffset = 0
    private var mVboId = 0

    /**
     * size is the component count (1 to 4), stride and offset are in bytes within vboId.
     */
    fun set(size: Int, type: Int, normalized: Boolean, stride: Int, offset: Int, vboId: Int) {
        mSize = size
        mType = type
        mNormalized = normalized
        mStride = stride
        mOffset = offset
        mVboId = vboId
    }

    /**
     * Returns false while nothing has been staged through set().
     */
    fun push(): Boolean {
        if (mSize <= 0) {
            return false
        }
        bindBuffer(GLES30.GL_ARRAY_BUFFER, mVboId)
        vertexAttribPointer(handle, mSize, mType, mNormalized, mStride, mOffset)
        enableVertexAttribArray(handle)
        bindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        return true
    }

    override fun toString(): String {
        return "$name($handle) size:$mSize stride:$mStride offset:$mOffset vbo:$mVboId"
    }
}
