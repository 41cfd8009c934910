/*
 * Builds a GLES 3.0 program from two raw-resource shader sources and keeps keyed lookup tables for
 * its uniforms and attributes. init reads each resource into a string, compiles both stages, links
 * them, and then lists every active uniform into an array indexed by UniformKey ordinal.
 * Attributes are looked up lazily on first request and cached by AttributeKey ordinal. Callers
 * call use(), set uniforms through the keyed setters, configure attributes, and call
 * pushAttributes before drawing. Every step issues GL calls, so it needs a current GL context on
 * the calling thread.
 */
package com.syteza.camera.ui.gl.program

import android.content.res.Resources
import android.opengl.GLES30
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.ui.gl.util.attachShader
import com.syteza.camera.ui.gl.util.compileShader
import com.syteza.camera.ui.gl.util.createProgram
import com.syteza.camera.ui.gl.util.createShader
import com.syteza.camera.ui.gl.util.deleteProgram
import com.syteza.camera.ui.gl.util.deleteShader
import com.syteza.camera.ui.gl.util.getProgramInfoLog
import com.syteza.camera.ui.gl.util.getProgramiv
import com.syteza.camera.ui.gl.util.getShaderInfoLog
import com.syteza.camera.ui.gl.util.getShaderiv
import com.syteza.camera.ui.gl.util.linkProgram
import com.syteza.camera.ui.gl.util.shaderSource
import com.syteza.camera.ui.gl.util.useProgram
import com.syteza.camera.util.AndroidContext
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

open class BaseShader {
    companion object {
        @JvmStatic
        val INVALID_VAO_ID = 0

        @JvmField
        val TAG = Log.Tag("BaseShader")
    }

    /**
     * Stays -1 until init runs; createProgram returns 0 on any compile or link failure, and that 0
     * is stored unchanged.
     */
    private var mProgramHandle = -1
    /**
     * Holds one slot per UniformKey, filled by scanUniforms; slots for keys the linked program
     * does not expose stay null, which is why the setters use safe calls.
     */
    private val mUniforms = arrayOfNulls<ProgramUniform>(ProgramUniform.UniformKey.values().size)
    /**
     * Filled lazily by getProgramAttribute; pushAttributes visits only the non-null slots.
     */
    private val mAttributes = arrayOfNulls<ProgramAttribute>(ProgramAttribute.AttributeKey.values().size)

    /**
     * Leaves the program unbuilt; init must be called before use or any setter.
     */
    constructor()

    constructor(vs: Int, fs: Int) : this() {
        init(vs, fs)
    }

    /**
     * vs and fs are raw resource ids for the vertex and fragment sources.
     */
    fun init(vs: Int, fs: Int) {
        mProgramHandle = createProgram(
            getShaderSource(vs),
            getShaderSource(fs)
        )

        scanUniforms()
    }

    /**
     * Returns the linked program handle, or 0 on any failure, after releasing whatever had been
     * created so far.
     */
    private fun createProgram(vertexSource: String, fragmentSource: String): Int {
        var pixelShader = 0
        var vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource)
        if (vertexShader == 0) {
            return 0
        }

        pixelShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource)
        if (pixelShader == 0) {
            // The early return skips the cleanup at the end, so the vertex shader is deleted here.
            deleteShader(vertexShader)
            return 0
        }

        var program = createProgram()
        if (program != 0) {
            attachShader(program, vertexShader)
            attachShader(program, pixelShader)
            linkProgram(program)
            val linkStatus = IntArray(1)
            getProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES30.GL_TRUE) {
                Log.e(TAG, "Could not link mProgramHandle: ")
                Log.e(TAG, getProgramInfoLog(program))
                deleteProgram(program)
                program = 0
            }
        }
        // Runs on the success path and the link-failure path; a linked program keeps its compiled
        // code after its shaders are deleted.
        deleteShader(vertexShader)
        deleteShader(pixelShader)
        return program
    }

    /**
     * Returns the compiled shader handle, or 0 if creation or compilation fails, after logging the
     * info log.
     */
    private fun loadShader(shaderType: Int, source: String): Int {
        var shader = createShader(shaderType)

        if (shader != 0) {
            shaderSource(shader, source)
            compileShader(shader)
            val compiled = IntArray(1)
            getShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0)
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader $shaderType:")
                Log.e(TAG, getShaderInfoLog(shader))
                deleteShader(shader)
                shader = 0
            }
        }
        return shader
    }

    /**
     * Joins the resource's lines with "\n" and drops the trailing one: lines "a" and "b" build
     * "a\nb\n", which becomes "a\nb".
     */
    private fun getShaderSource(sourceId: Int): String {
        val source = StringBuilder()

        val res: Resources = AndroidContext.instance().get().resources
        val shaderIS = res.openRawResource(sourceId)
        val shaderReader = BufferedReader(InputStreamReader(shaderIS))

        try {
            var line = shaderReader.readLine()
            while (line != null) {
                source.append(line).append("\n")
                line = shaderReader.readLine()
            }
            // With an empty resource the builder has length 0, so this index is -1 and
            // deleteCharAt throws StringIndexOutOfBoundsException, which the IOException handler
            // does not catch.
            source.deleteCharAt(source.length - 1)
        } catch (e: IOException) {
            Log.e(TAG, "Error reading shader", e)
        }

        try {
            // Closing the BufferedReader also closes the wrapped resource stream.
            shaderReader.close()
        } catch (th: Throwable) {
            // silent close fail
        }

        return source.toString()
    }

    /**
     * Each active uniform index 0 until count becomes a ProgramUniform; any uniform name with no
     * matching UniformKey throws, so a new uniform in a shader needs a matching key.
     */
    private fun scanUniforms() {
        val numUniforms = IntArray(1)
        GLES30.glGetProgramiv(mProgramHandle, GLES30.GL_ACTIVE_UNIFORMS, numUniforms, 0)

        if (numUniforms[0] > 0) {
            for (i in 0 until numUniforms[0]) {
                val nextUniform = ProgramUniform(mProgramHandle, i)

                // Map the uniform
                val known = ProgramUniform.UniformKey.getKey(nextUniform.mName)
                if (known != null) {
                    mUniforms[known.ordinal] = nextUniform
                } else {
                    throw RuntimeException("Unable to locate uniform value '" + nextUniform.mName + "'!")
                }
            }
        }
    }

    fun use() {
        useProgram(mProgramHandle)
    }

    /**
     * These setters do nothing when the program has no such uniform, because its slot is null.
     */
    fun setUniformValue(key: ProgramUniform.UniformKey, value: Int) {
        getProgramUniform(key)?.setUniformValue(value)
    }

    fun setUniformValue(key: ProgramUniform.UniformKey, value: Float) {
        getProgramUniform(key)?.setUniformValue(value)
    }

    fun setUniformValue(key: ProgramUniform.UniformKey, values: IntArray) {
        getProgramUniform(key)?.setUniformValue(values)
    }

    fun setUniformValue(key: ProgramUniform.UniformKey, values: FloatArray) {
        getProgramUniform(key)?.setUniformValue(values)
    }

    /**
     * On first use the location is queried by keyname and cached; a name the program lacks gets -1
     * and throws IllegalArgumentException.
     */
    fun getProgramAttribute(key: ProgramAttribute.AttributeKey): ProgramAttribute {
        var attr = mAttributes[key.ordinal]
        if (null == attr) {
            // If the attribute has not been created yet, create it based on the shader program
            val attributeHandle = GLES30.glGetAttribLocation(mProgramHandle, key.keyname)
            if (attributeHandle >= 0) {
                attr = ProgramAttribute(key.keyname, attributeHandle)
                mAttributes[key.ordinal] = attr
            } else {
                throw IllegalArgumentException("Unknown attribute '" + key.keyname + "'!")
            }
        }
        return attr
    }

    fun getProgramUniform(key: ProgramUniform.UniformKey): ProgramUniform? {
        return mUniforms[key.ordinal]
    }

    /**
     * Call this after configuring attributes and before the draw call; it throws as soon as any
     * cached attribute's push returns false.
     */
    fun pushAttributes() {
        for (attribute in mAttributes) {
            if (attribute != null && !attribute.push()) {
                throw RuntimeException("Unable to assign attribute value '$attribute'!")
            }
        }
    }
}
