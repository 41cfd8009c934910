/*
 * Wraps OpenGL ES 3.0 calls so that nearly each wrapper runs its GL call and then checkGlError,
 * which reads glGetError and logs any error with a stack trace rather than throwing. The helpers
 * cover shader and program setup, textures, framebuffers, vertex buffers and arrays, uniforms,
 * drawing, pixel reads and fence sync. Several helpers act on or change GL binding state:
 * generateTexture and generateTextures leave a texture bound, setDefaultTexParams applies to
 * whatever is bound to GL_TEXTURE_2D, and setVboData binds and then unbinds GL_ARRAY_BUFFER.
 * Bitmap uploads go through an ARGB_8888 copy when the bitmap's config is not one GLUtils is given
 * directly.
 */
package com.syteza.camera.ui.gl.util

import android.graphics.Bitmap
import android.opengl.GLES30
import android.opengl.GLUtils
import android.util.Log
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Log tag used for every GL error message written by checkGlError.
 */
const val GLTOOLBOX_TAG = "GLTOOLBOX_TAG"

const val DEBUG = false

/**
 * Bytes per float, used to turn float counts into byte sizes; for example, 8 floats become 32
 * bytes for glBufferData.
 */
const val FLOAT_SIZE_BYTES = 4

/**
 * Maps the standard GL error codes to their names. Any other value is printed as lowercase hex
 * with no 0x prefix, so a code of 0x1234 gives "glGetError(1234)".
 */
fun getGlErrorName(error: Int): String {
    return when (error) {
        GLES30.GL_NO_ERROR -> "GL_NO_ERROR"
        GLES30.GL_INVALID_ENUM -> "GL_INVALID_ENUM"
        GLES30.GL_INVALID_VALUE -> "GL_INVALID_VALUE"
        GLES30.GL_INVALID_OPERATION -> "GL_INVALID_OPERATION"
        GLES30.GL_INVALID_FRAMEBUFFER_OPERATION -> "GL_INVALID_FRAMEBUFFER_OPERATION"
        GLES30.GL_OUT_OF_MEMORY -> "GL_OUT_OF_MEMORY"
        else -> String.format("glGetError(%x)", error)
    }
}

/**
 * glGetError returns and clears one error flag per call, so an error left by an earlier unchecked
 * call can show up under this op name. The new Throwable only records the caller's stack in the
 * log. Nothing is thrown, so rendering continues after an error.
 */
fun checkGlError(op: String) {
    val error = GLES30.glGetError()
    if (error != GLES30.GL_NO_ERROR) {
        val errorMsg = op + ": " + getGlErrorName(error)
        // All three branches log the same message at error level.
        when (error) {
            GLES30.GL_OUT_OF_MEMORY -> Log.e(GLTOOLBOX_TAG, errorMsg, Throwable())
            GLES30.GL_INVALID_ENUM, GLES30.GL_INVALID_VALUE, GLES30.GL_INVALID_OPERATION, GLES30.GL_INVALID_FRAMEBUFFER_OPERATION -> Log.e(GLTOOLBOX_TAG, errorMsg, Throwable())
            else -> {
                Log.e(GLTOOLBOX_TAG, errorMsg, Throwable())
            }
        }
    }
}


fun compileShader(shader: Int) {
    // Compile failures do not set glGetError; query GL_COMPILE_STATUS with getShaderiv and read
    // getShaderInfoLog to see them.
    GLES30.glCompileShader(shader)
    checkGlError("glCompileShader")
}

fun createProgram(): Int {
    val result = GLES30.glCreateProgram()
    checkGlError("glCreateProgram")
    return result
}

fun createShader(type: Int): Int {
    // Checking before creating reports any error left pending by earlier calls, so the check after
    // glCreateShader reflects that call alone.
    checkGlError("glCreateShader 111")
    // Returns 0 when the shader cannot be created.
    val result = GLES30.glCreateShader(type)
    checkGlError("glCreateShader")
    return result
}

fun deleteProgram(program: Int) {
    GLES30.glDeleteProgram(program)
    checkGlError("glDeleteProgram")
}

fun deleteShader(shader: Int) {
    GLES30.glDeleteShader(shader)
    checkGlError("glDeleteShader")
}

fun shaderSource(shader: Int, string: String?) {
    GLES30.glShaderSource(shader, string)
    checkGlError("glShaderSource")
}

fun attachShader(program: Int, shader: Int) {
    GLES30.glAttachShader(program, shader)
    checkGlError("glAttachShader")
}

fun linkProgram(program: Int) {
    // Link failures also do not set glGetError; query GL_LINK_STATUS with getProgramiv and read
    // getProgramInfoLog.
    GLES30.glLinkProgram(program)
    checkGlError("glLinkProgram")
}

fun getShaderInfoLog(shader: Int): String? {
    val result = GLES30.glGetShaderInfoLog(shader)
    checkGlError("glGetShaderInfoLog")
    return result
}

fun getShaderiv(shader: Int, pname: Int, params: IntArray?, offset: Int) {
    GLES30.glGetShaderiv(shader, pname, params, offset)
    checkGlError("glGetShaderiv")
}

fun getProgramInfoLog(program: Int): String? {
    val result = GLES30.glGetProgramInfoLog(program)
    checkGlError("glGetProgramInfoLog")
    return result
}

fun getProgramiv(program: Int, pname: Int, params: IntArray?, offset: Int) {
    GLES30.glGetProgramiv(program, pname, params, offset)
    checkGlError("glGetProgramiv")
}

fun texImage2D(target: Int, level: Int, internalformat: Int, width: Int, height: Int, border: Int, format: Int,
               type: Int, pixels: Buffer?) {
    // A null pixels buffer allocates texture storage without filling it, for example for a render
    // target.
    GLES30.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels)
    checkGlError("glTexImage2D")
}

/**
 * Private; used only by setDefaultTexParams.
 */
private fun texParameterf(target: Int, pname: Int, param: Float) {
    GLES30.glTexParameterf(target, pname, param)
    checkGlError("glTexParameterf")
}

private fun texParameteri(target: Int, pname: Int, param: Int) {
    GLES30.glTexParameteri(target, pname, param)
    checkGlError("glTexParameteri")
}

fun texSubImage2D(target: Int, level: Int, xoffset: Int, yoffset: Int,
                  width: Int, height: Int, format: Int, type: Int, pixels: Buffer) {
    GLES30.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels)
    checkGlError("glTexSubImage2D")
}

fun uniform1f(location: Int, x: Float) {
    GLES30.glUniform1f(location, x)
    checkGlError("glUniform1f")
}

fun uniform1fv(location: Int, count: Int, v: FloatArray?, offset: Int) {
    GLES30.glUniform1fv(location, count, v, offset)
    checkGlError("glUniform1fv")
}

fun uniform1i(location: Int, x: Int) {
    GLES30.glUniform1i(location, x)
    checkGlError("glUniform1i")
}

fun uniform1iv(location: Int, count: Int, v: IntArray?, offset: Int) {
    GLES30.glUniform1iv(location, count, v, offset)
    checkGlError("glUniform1iv")
}

fun uniform2fv(location: Int, count: Int, v: FloatArray?, offset: Int) {
    GLES30.glUniform2fv(location, count, v, offset)
    checkGlError("glUniform2fv")
}

fun uniform2iv(location: Int, count: Int, v: IntArray?, offset: Int) {
    GLES30.glUniform2iv(location, count, v, offset)
    checkGlError("glUniform2iv")
}

fun uniform3fv(location: Int, count: Int, v: FloatArray?, offset: Int) {
    GLES30.glUniform3fv(location, count, v, offset)
    checkGlError("glUniform3fv")
}

fun uniform3iv(location: Int, count: Int, v: IntArray?, offset: Int) {
    GLES30.glUniform3iv(location, count, v, offset)
    checkGlError("glUniform3iv")
}

fun uniform4fv(location: Int, count: Int, v: FloatArray?, offset: Int) {
    GLES30.glUniform4fv(location, count, v, offset)
    checkGlError("glUniform4fv")
}

fun uniform4iv(location: Int, count: Int, v: IntArray?, offset: Int) {
    GLES30.glUniform4iv(location, count, v, offset)
    checkGlError("glUniform4iv")
}

fun uniformMatrix2fv(location: Int, count: Int, transpose: Boolean, value: FloatArray?, offset: Int) {
    GLES30.glUniformMatrix2fv(location, count, transpose, value, offset)
    checkGlError("glUniformMatrix2fv")
}

fun uniformMatrix3fv(location: Int, count: Int, transpose: Boolean, value: FloatArray?, offset: Int) {
    GLES30.glUniformMatrix3fv(location, count, transpose, value, offset)
    checkGlError("glUniformMatrix3fv")
}

fun uniformMatrix4fv(location: Int, count: Int, transpose: Boolean, value: FloatArray?, offset: Int) {
    GLES30.glUniformMatrix4fv(location, count, transpose, value, offset)
    checkGlError("glUniformMatrix4fv")
}

fun viewport(x: Int, y: Int, width: Int, height: Int) {
    GLES30.glViewport(x, y, width, height)
    checkGlError("glViewport")
}

fun clear(mask: Int) {
    GLES30.glClear(mask)
    checkGlError("glClear")
}

fun clearColor(red: Float, green: Float, blue: Float, alpha: Float) {
    GLES30.glClearColor(red, green, blue, alpha)
    checkGlError("glClearColor")
}

fun clearColor(color: FloatArray) {
    // Only the first three entries are read as RGB, so the array needs at least three elements;
    // alpha is forced to 1. The color, depth and stencil buffers are then cleared in one call.
    clearColor(color[0], color[1], color[2], 1.0f)
    clear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT or GLES30.GL_STENCIL_BUFFER_BIT)
}

fun setDefaultTexParams() {
    // These apply to the texture bound to GL_TEXTURE_2D on the active unit: linear filtering
    // without mipmaps, with coordinates clamped at the edges.
    texParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR.toFloat())
    texParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR.toFloat())
    texParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
    texParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
}

// GL_TEXTURE0
fun activeTexture(texture: Int) {
    // Takes GL_TEXTURE0 plus the unit index, for example GL_TEXTURE0 + 2 for unit 2; later
    // bindTexture calls then apply to that unit.
    GLES30.glActiveTexture(texture)
    checkGlError("glActiveTexture")
}

fun generateFbo(): Int {
    // Only a name is created; the framebuffer is not bound.
    val framBuffers = IntArray(1)
    GLES30.glGenFramebuffers(1, framBuffers, 0)
    checkGlError("glGenFramebuffers")
    return framBuffers[0]
}

fun deleteFbo(id: Int) {
    GLES30.glDeleteFramebuffers(1, intArrayOf(id), 0)
    checkGlError("glDeleteFramebuffers")
}

fun framebufferTexture2D(target: Int, attachment: Int, textarget: Int, texture: Int, level: Int) {
    // Attaches to the framebuffer currently bound to target; checkFramebufferStatus should return
    // GL_FRAMEBUFFER_COMPLETE before it is drawn to.
    GLES30.glFramebufferTexture2D(target, attachment, textarget, texture, level)
    checkGlError("glFramebufferTexture2D")
}

fun checkFramebufferStatus(target: Int): Int {
    val result = GLES30.glCheckFramebufferStatus(target)
    checkGlError("glCheckFramebufferStatus")
    return result
}

fun bindTexture(target: Int, texture: Int) {
    GLES30.glBindTexture(target, texture)
    checkGlError("glBindTexture")
}


fun generateTexture(type: Int): Int {
    // The new texture stays bound to type when this returns, so an upload can follow at once. The
    // default parameters are set on the GL_TEXTURE_2D target.
    val textures = IntArray(1)
    GLES30.glGenTextures(1, textures, 0)
    checkGlError("glGenTextures")
    bindTexture(type, textures[0])
    setDefaultTexParams()
    return textures[0]
}

fun deleteTexture(id: Int) {
    GLES30.glDeleteTextures(1, intArrayOf(id), 0)
    checkGlError("glDeleteTextures")
}

fun generateTextures(type: Int, nums: Int): IntArray {
    // Each texture is bound and given default parameters in turn, so the last one stays bound;
    // nums of 0 returns an empty array.
    val textures = IntArray(nums)
    GLES30.glGenTextures(nums, textures, 0)
    checkGlError("glGenTextures")
    for (i in 0 until nums) {
        bindTexture(type, textures[i])
        setDefaultTexParams()
    }
    return textures
}

fun deleteTextures(ids: IntArray) {
    GLES30.glDeleteTextures(ids.size, ids, 0)
    checkGlError("glDeleteTextures")
}


fun setVboData(vboId: Int, data: FloatBuffer) {
    bindBuffer(GLES30.GL_ARRAY_BUFFER, vboId)
    // The size comes from capacity, not remaining, so the whole buffer is uploaded; a capacity of
    // 6 floats gives 24 bytes. Android reads from the buffer's current position, which
    // setVboFloats resets to 0.
    val size = data.capacity() * FLOAT_SIZE_BYTES
    GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, size, data, GLES30.GL_STATIC_DRAW)
    checkGlError("glBufferData")

    // Unbinding keeps later GL_ARRAY_BUFFER calls from changing this VBO.
    bindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
}

fun setVboFloats(vboId: Int, data: FloatArray) {
    // GL needs a direct buffer in native byte order; a 4-float array gives a 16-byte buffer.
    val buffer = ByteBuffer.allocateDirect(data.size * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()

    // put moves the position to the end, so it is reset to 0 for the upload to start at the first
    // float.
    buffer.put(data).position(0)

    setVboData(vboId, buffer)
}


fun generateVbo(): Int {
    val vbos = IntArray(1)
    GLES30.glGenBuffers(1, vbos, 0)
    checkGlError("glGenBuffers")
    return vbos[0]
}

fun deleteVbo(id: Int) {
    GLES30.glDeleteBuffers(1, intArrayOf(id), 0)
    checkGlError("glDeleteBuffers")
}


/**
 * While bound, a VAO records attribute pointers, enabled arrays and the element buffer binding.
 */
fun generateVAO(): Int {
    val vaoIds = IntArray(1)
    GLES30.glGenVertexArrays(1, vaoIds, 0)
    checkGlError("glGenVertexArrays")
    return vaoIds[0]
}

fun deleteVAO(id: Int) {
    GLES30.glDeleteVertexArrays(1, intArrayOf(id), 0)
    checkGlError("glDeleteVertexArrays")
}

fun bindVAO(vaoId: Int) {
    GLES30.glBindVertexArray(vaoId)
    checkGlError("glBindVertexArray")
}

fun bindBuffer(target: Int, buffer: Int) {
    GLES30.glBindBuffer(target, buffer)
    checkGlError("glBindBuffer")
}

fun bindFramebuffer(target: Int, framebuffer: Int) {
    GLES30.glBindFramebuffer(target, framebuffer)
    checkGlError("glBindFramebuffer")
}

fun useProgram(program: Int) {
    GLES30.glUseProgram(program)
    checkGlError("glUseProgram")
}

fun vertexAttribPointer(indx: Int, size: Int, type: Int, normalized: Boolean,
                        stride: Int, ptr: Buffer) {
    // This form reads vertex data from client memory.
    GLES30.glVertexAttribPointer(indx, size, type, normalized, stride, ptr)
    checkGlError("glVertexAttribPointer")
}

fun vertexAttribPointer(indx: Int, size: Int, type: Int, normalized: Boolean,
                        stride: Int, offset: Int) {
    // This form treats offset as a byte offset into the buffer bound to GL_ARRAY_BUFFER, so a VBO
    // must be bound first.
    GLES30.glVertexAttribPointer(indx, size, type, normalized, stride, offset)
    checkGlError("glVertexAttribPointer")
}

fun enableVertexAttribArray(index: Int) {
    GLES30.glEnableVertexAttribArray(index)
    checkGlError("glEnableVertexAttribArray")
}

fun disableVertexAttribArray(index: Int) {
    GLES30.glDisableVertexAttribArray(index)
    checkGlError("glDisableVertexAttribArray")
}

fun drawArrays(mode: Int, first: Int, count: Int) {
    GLES30.glDrawArrays(mode, first, count)
    checkGlError("glDrawArrays")
}

fun readPixels(x: Int, y: Int, width: Int, height: Int, format: Int, type: Int, pixels: Buffer) {
    // Reads from the bound read framebuffer. The buffer must hold width × height pixels; with RGBA
    // and UNSIGNED_BYTE, 100 × 50 needs 20,000 bytes.
    GLES30.glReadPixels(x, y, width, height, format, type, pixels)
    checkGlError("glReadPixels")
}

fun getIntegerv(pname: Int, params: IntArray, offset: Int) {
    GLES30.glGetIntegerv(pname, params, offset)
    checkGlError("glGetIntegerv")
}

fun blendFunc(sfactor: Int, dfactor: Int) {
    // Has an effect only after enable(GL_BLEND).
    GLES30.glBlendFunc(sfactor, dfactor)
    checkGlError("glBlendFunc")
}


fun enable(cap: Int) {
    GLES30.glEnable(cap)
    checkGlError("glEnable")
}

fun disable(cap: Int) {
    GLES30.glDisable(cap)
    checkGlError("glDisable")
}

fun texImage2D(target: Int, level: Int, bitmap: Bitmap, border: Int) {
    // Configs outside the four accepted ones are first copied to ARGB_8888. The copy is recycled
    // right after the upload, since GL already holds its own copy of the pixels.
    if (isBitmapSafe(bitmap)) {
        GLUtils.texImage2D(target, level, bitmap, border)
    } else {
        val safeBitmap = createSafeBitmap(bitmap)
        GLUtils.texImage2D(target, level, safeBitmap, border)
        safeBitmap.recycle()
    }
    checkGlError("texImage2D")
}

/**
 * Uploads a temporary ARGB_8888 copy when the bitmap's config is not one of
 * ALPHA_8, ARGB_4444, ARGB_8888 or RGB_565.
 */
fun texSubImage2D(target: Int, level: Int, xoffset: Int, yoffset: Int, bitmap: Bitmap) {
    // Same conversion and recycle as texImage2D; the region at xoffset, yoffset must fit inside
    // the texture.
    if (isBitmapSafe(bitmap)) {
        GLUtils.texSubImage2D(target, level, xoffset, yoffset, bitmap)
    } else {
        val safeBitmap = createSafeBitmap(bitmap)
        GLUtils.texSubImage2D(target, level, xoffset, yoffset, safeBitmap)
        safeBitmap.recycle()
    }
    checkGlError("texSubImage2D")
}

fun setLineWidth(lineWidth: Float) {
    GLES30.glLineWidth(lineWidth)
    checkGlError("setLineWidth")
}

fun isBitmapSafe(bitmap: Bitmap): Boolean {
    // config can be null, which matches none of the four configs, so such a bitmap gets copied.
    val config: Bitmap.Config? = bitmap.config
    return Bitmap.Config.ALPHA_8 == config || Bitmap.Config.ARGB_4444 == config
            || Bitmap.Config.ARGB_8888 == config || Bitmap.Config.RGB_565 == config
}

fun createSafeBitmap(bitmap: Bitmap): Bitmap {
    val width = bitmap.width
    val height = bitmap.height
    // Holds one packed ARGB int per pixel; a 1920 × 1080 bitmap needs 2,073,600 ints, about 8.3
    // MB, on top of the new bitmap.
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)

}

fun glfinish() {
    // Blocks the calling thread until all earlier GL commands have completed.
    GLES30.glFinish()
    checkGlError("glFinish")
}

fun glflush() {
    // Submits queued commands to the GPU without waiting for them to finish.
    GLES30.glFlush()
    checkGlError("glFlush")
}

fun fenceSync(): Long {
    // Returns a handle that is signaled once all preceding commands complete; pass it to waitSync
    // and free it with deleteSync.
    val sync = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0)
    checkGlError("glFenceSync")
    return sync
}

fun waitSync(syncObject: Long) {
    // Makes the GPU wait rather than the CPU, so this returns at once. GL requires flags of 0 and
    // GL_TIMEOUT_IGNORED here.
    GLES30.glWaitSync(syncObject, 0, GLES30.GL_TIMEOUT_IGNORED)
    checkGlError("glWaitSync")
}

fun deleteSync(syncObject: Long) {
    // Frees the sync object; the handle must not be used afterwards.
    GLES30.glDeleteSync(syncObject)
    checkGlError("glDeleteSync")
}
