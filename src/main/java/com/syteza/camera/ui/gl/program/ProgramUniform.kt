/*
 * Wraps one active uniform of a linked GL program. The constructor queries the uniform's name,
 * location, type and array length once from the current GL context, and the setters then upload
 * values to that location. The array setters switch on the queried type to pick the matching
 * vector or matrix upload, and they check that the value count fits the uniform's array length
 * first. The setters write to whichever program is in use, so the owning program must be current
 * when they are called.
 */
package com.syteza.camera.ui.gl.program

import android.opengl.GLES30
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.ui.gl.util.uniform1fv
import com.syteza.camera.ui.gl.util.uniform1iv
import com.syteza.camera.ui.gl.util.uniform2fv
import com.syteza.camera.ui.gl.util.uniform2iv
import com.syteza.camera.ui.gl.util.uniform3fv
import com.syteza.camera.ui.gl.util.uniform3iv
import com.syteza.camera.ui.gl.util.uniform4fv
import com.syteza.camera.ui.gl.util.uniform4iv
import com.syteza.camera.ui.gl.util.uniformMatrix2fv
import com.syteza.camera.ui.gl.util.uniformMatrix3fv
import com.syteza.camera.ui.gl.util.uniformMatrix4fv
import kotlin.text.Charsets

class ProgramUniform(program: Int, index: Int) {

    companion object {
        @JvmField
        val TAG = Log.Tag(ProgramUniform::class.simpleName)
    }

    /**
     * Each constant holds the exact shader variable name, and getKey resolves a queried name such
     * as mName back to its constant.
     */
    enum class UniformKey(val keyname: String) {
        MVP_MATRIX("vMatrix"),
        ALPHA("u_alpha"),
        COLOR("uColor"),
        GREY("enable_grey"),
        LINE_WIDTH("u_line_width"),
        ROUND_RECT_RADIUS("u_round_radius"),
        RADIUS("u_ratio"),
        SHOW_BORDER("u_show_border"),
        ONLY_BORDER("u_only_border"),
        TEXT_BG("u_text_bg"),
        Y_TEXTURE("tex_y"),
        UV_TEXTURE("tex_uv"),
        U_TEXTURE("tex_u"),
        V_TEXTURE("tex_v"),
        S_TEXTURE("s_texture"),
        M_TEXTURE("m_texture"),
        BLUR_RADIUS("uBlurRadius"),
        BLUR_OFFSET("uBlurOffset"),
        BLUR_WEIGHT("uSumWeight");

        companion object {
            /**
             * Filled once from every constant when the companion loads, keyed by keyname, so each
             * lookup is a single hash access.
             */
            private val mLookupMap: MutableMap<String, UniformKey> = HashMap()

            init {
                for (key in values()) {
                    mLookupMap[key.keyname] = key
                }
            }

            fun getKey(keyname: String): UniformKey? {
                // Returns null for any name that no constant lists.
                return mLookupMap[keyname]
            }
        }

    }


    // Uniform variable name
    var mName: String = ""

    // Uniform binding location within GL program
    private var mLocation = 0

    // Uniform variable type (e.g. GLES20.GL_FLOAT_MAT4)
    private var mType = 0

    // Length of Uniform array. 1 if not array
    private var mSize = 0

    /**
     * Needs a current GL context with this program linked, and index must lie within the program's
     * active uniforms.
     */
    init {
        val nameLengthArray = IntArray(1)
        // Longest active uniform name including its terminating zero, used as the buffer size so
        // that any name fits.
        GLES30.glGetProgramiv(program, GLES30.GL_ACTIVE_UNIFORM_MAX_LENGTH, nameLengthArray, 0)
        val nameLength = nameLengthArray[0]

        val bufferSize = IntArray(1)
        val type = IntArray(1)
        val name = ByteArray(nameLength)
        // The first IntArray receives the written name length and is discarded, so strlen trims
        // the name at its zero byte instead. bufferSize receives the uniform's array length, not a
        // byte count.
        GLES30.glGetActiveUniform(program, index, nameLength, IntArray(1), 0, bufferSize, 0, type, 0, name, 0)

        mName = String(name, 0, strlen(name), Charsets.UTF_8)
        // The location is queried by name because a uniform's active index and its location are
        // separate numberings.
        mLocation = GLES30.glGetUniformLocation(program, mName)
        mType = type[0]
        mSize = bufferSize[0]
    }

    // Length of the zero-terminated string in the buffer
    private fun strlen(strVal: ByteArray): Int {
        // Returns the index of the first zero byte, or the whole buffer length when there is none.
        for (i in strVal.indices) {
            if (strVal[i].toInt() == 0) {
                return i
            }
        }
        return strVal.size
    }

    /**
     * Assigns a single integer value (for uni variables e.g. of
     * type "sampler2D").
     */
    fun setUniformValue(value: Int) {
        GLES30.glUniform1i(mLocation, value)
    }

    /**
     * Assigns a single float value.
     */
    fun setUniformValue(value: Float) {
        GLES30.glUniform1f(mLocation, value)
    }

    /**
     * Assigns an integer array, assuming that the uniform variable's type
     * is compatible.
     */
    fun setUniformValue(values: IntArray) {
        // Values are packed flat, so an ivec3[2] uniform takes 6 ints and is uploaded as 6 / 3 = 2
        // elements.
        val size = values.size
        when (mType) {
            GLES30.GL_INT -> {
                checkUniformAssignment(size, 1)
                uniform1iv(mLocation, size, values, 0)
            }
            GLES30.GL_INT_VEC2 -> {
                checkUniformAssignment(size, 2)
                uniform2iv(mLocation, size / 2, values, 0)
            }
            GLES30.GL_INT_VEC3 -> {
                checkUniformAssignment(size, 3)
                uniform3iv(mLocation, size / 3, values, 0)
            }
            GLES30.GL_INT_VEC4 -> {
                checkUniformAssignment(size, 4)
                uniform4iv(mLocation, size / 4, values, 0)
            }
            else -> throw RuntimeException("Cannot assign int-array to incompatible uniform type for uniform '$mName'!")
        }
    }

    /**
     * Assigns a float array, assuming that the uniform variable's type
     * is compatible.
     */
    fun setUniformValue(values: FloatArray) {
        val size = values.size
        when (mType) {
            GLES30.GL_FLOAT -> {
                checkUniformAssignment(size, 1)
                uniform1fv(mLocation, size, values, 0)
            }
            GLES30.GL_FLOAT_VEC2 -> {
                checkUniformAssignment(size, 2)
                uniform2fv(mLocation, size / 2, values, 0)
            }
            GLES30.GL_FLOAT_VEC3 -> {
                checkUniformAssignment(size, 3)
                uniform3fv(mLocation, size / 3, values, 0)
            }
            GLES30.GL_FLOAT_VEC4 -> {
                checkUniformAssignment(size, 4)
                uniform4fv(mLocation, size / 4, values, 0)
            }
            // A mat2 has 4 components, so it is checked against a multiple of 4, as a vec4 is.
            GLES30.GL_FLOAT_MAT2 -> {
                checkUniformAssignment(size, 4)
                // false means no transpose, so the values must already be in column-major order.
                uniformMatrix2fv(mLocation, size / 4, false, values, 0)
            }
            GLES30.GL_FLOAT_MAT3 -> {
                checkUniformAssignment(size, 9)
                uniformMatrix3fv(mLocation, size / 9, false, values, 0)
            }
            GLES30.GL_FLOAT_MAT4 -> {
                checkUniformAssignment(size, 16)
                uniformMatrix4fv(mLocation, size / 16, false, values, 0)
            }
            else -> throw RuntimeException("Cannot assign float-array to incompatible uniform type for uniform '$mName'!")
        }
    }

    /**
     * The flat count must split into whole components, and the resulting element count must equal
     * mSize. For a mat4[2] uniform, 32 floats pass (32 % 16 = 0 and 32 / 16 = 2), while 16 floats
     * fail the second check.
     */
    private fun checkUniformAssignment(values: Int, components: Int) {
        if (values % components != 0) {
            throw RuntimeException("Size mismatch: Attempting to assign values of size $values to uniform '$mName' (must be multiple of $components)!")
        }
        if (mSize != values / components) {
            throw RuntimeException("Size mismatch: Cannot assign $values values to uniform '$mName'!")
        }
    }

}
