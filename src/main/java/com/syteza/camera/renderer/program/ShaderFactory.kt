/*
 * Builds one Shader for each Shaders entry and hands them out by enum. The expected order is
 * loadShader, then loadVAO with a VboManager that has already loaded its buffers, then getShader.
 * unloadVAO and clearShaders undo those steps.
 */
package com.syteza.camera.renderer.program

import android.util.SparseArray
import com.syteza.camera.core.R
import com.syteza.camera.renderer.program.VboManager.Companion.VBO_NORMAL_OFFSET
import com.syteza.camera.renderer.program.VboManager.VboType

class ShaderFactory {
    /**
     * Keyed by enum ordinal.
     */
    private val mShaders = SparseArray<Shader>(Shaders.values().size)

    fun loadShader() {
        Shaders.values().forEach {
            mShaders.append(it.ordinal, Shader(it.vertex, it.fragment))
        }
    }

    fun clearShaders() {
        mShaders.clear()
    }

    fun isLoaded(): Boolean {
        return mShaders.size() > 0
    }

    fun getShader(shader: Shaders): Shader? {
        // Shaders are appended in ordinal order, so keys match indices; an ordinal at or past the
        // size, as happens before loading, yields null.
        return if (shader.ordinal >= mShaders.size()) null else mShaders.get(shader.ordinal)
    }

    fun loadVAO(vboManager: VboManager) {
        Shaders.values().forEach {
            when (it) {
                // RECT reads bare X, Y pairs from RECT_POSITION, so its stride is 8 bytes, the
                // value of VBO_NORMAL_OFFSET, and it skips texture coordinates. Every other shader
                // reads the 16-byte X, Y, U, V quad.
                Shaders.RECT -> getShader(it)?.initVAO(vboManager.getVboId(VboType.RECT_POSITION), VBO_NORMAL_OFFSET, false)
                else -> getShader(it)?.initVAO(vboManager.getVboId(VboType.VERTICES_NORMALS))
            }
        }
    }

    fun unloadVAO() {
        Shaders.values().forEach { getShader(it)?.deleteVAO() }
    }

    enum class Shaders(val vertex: Int, val fragment: Int) {
        OES(R.raw.camera_preview_glvs, R.raw.oes_preview_glfs),
        YUV(R.raw.camera_preview_glvs, R.raw.yuv_glfs),
        DISPLAY(R.raw.camera_preview_glvs, R.raw.simple2d_preview_glfs),
        BLUR(R.raw.camera_preview_glvs, R.raw.blur_glfs),
        RECT(R.raw.rect_glvs, R.raw.rect_glfs),
        ROUND_RECT(R.raw.round_rect_glvs, R.raw.round_rect_glfs)
    }
}
