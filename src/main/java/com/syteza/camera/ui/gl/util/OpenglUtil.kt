package com.syteza.camera.ui.gl.util

import android.opengl.GLES30
import com.syteza.camera.developer.debug.Log

/**
 * Static GL helpers for Java callers that build their own programs and textures.
 */
object OpenglUtil {
    private val TAG = Log.Tag("OpenglUtil")

    /**
     * Creates a 2D texture with linear filtering and edge clamping. It is left bound to
     * GL_TEXTURE_2D, so a following texImage2D fills it.
     */
    @JvmStatic
    fun init2DTextureID(): Int {
        return generateTexture(GLES30.GL_TEXTURE_2D)
    }

    /**
     * Compiles both sources and links them. Returns 0 when a shader fails to compile or the
     * program fails to link; the driver's log is written first.
     */
    @JvmStatic
    fun loadProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource)
        if (vertexShader == 0) {
            return 0
        }
        val fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource)
        if (fragmentShader == 0) {
            deleteShader(vertexShader)
            return 0
        }
        var program = createProgram()
        if (program != 0) {
            attachShader(program, vertexShader)
            attachShader(program, fragmentShader)
            linkProgram(program)
            val linkStatus = IntArray(1)
            getProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES30.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + getProgramInfoLog(program))
                deleteProgram(program)
                program = 0
            }
        }
        // The linked program keeps its own copy, so the shader objects can go.
        deleteShader(vertexShader)
        deleteShader(fragmentShader)
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        var shader = createShader(type)
        if (shader != 0) {
            shaderSource(shader, source)
            compileShader(shader)
            val compiled = IntArray(1)
            getShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0)
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader $type: " + getShaderInfoLog(shader))
                deleteShader(shader)
                shader = 0
            }
        }
        return shader
    }
}
