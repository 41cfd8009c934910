/*
 * Creates and tracks GL vertex buffers. load uploads one buffer per VboType and keeps its id in a
 * map, while custom buffers are made from caller data and are not tracked. Ids in the map count as
 * shared: deleteCustomVbo leaves them alone, and isCustomVbo returns false for them. unload
 * deletes every shared buffer and empties the map. The companion constants describe the
 * interleaved X, Y, U, V layout that Shader binds.
 */
package com.syteza.camera.renderer.program

import com.syteza.camera.ui.gl.util.deleteVbo
import com.syteza.camera.ui.gl.util.generateVbo
import com.syteza.camera.ui.gl.util.setVboFloats

import java.util.Collections
import java.util.EnumMap

class VboManager {
    companion object {
        @JvmStatic
        val INVALID_VBO_ID = 0
        @JvmStatic
        val VBO_POSITION_OFFSET = 0
        // X, Y, U, V floats per vertex
        @JvmStatic
        val VERTICES_DATA_STRIDE = 2 + 2
        // 4 bytes per float
        @JvmStatic
        val VERTICES_DATA_STRIDE_BYTES = VERTICES_DATA_STRIDE * 4
        /**
         * (2 + 2) * 4 = 16, the same value as VERTICES_DATA_STRIDE_BYTES.
         */
        @JvmStatic
        val VERTICES_DATA_SIZE = (2 + 2) * 4

        const val POSITION_DATA_SIZE = 2
        @JvmStatic
        val NORMAL_DATA_SIZE = 2
        /**
         * U and V start after two 4-byte floats, at byte 8; Shader also uses this value as an
         * 8-byte stride.
         */
        @JvmStatic
        val VBO_NORMAL_OFFSET = 2 * 4
    }

    private val mVboMap = EnumMap<VboType, Int>(VboType::class.java)

    fun getVboId(vboType: VboType): Int {
        // Returns 0 for a type that has not been loaded, or after unload.
        return mVboMap.getOrDefault(vboType, INVALID_VBO_ID)
    }

    fun getCustomVbo(data: FloatArray): Int {
        return generateVBO(data)
    }

    fun deleteCustomVbo(vboId: Int) {
        // Skips 0 and any id held by the map, so shared buffers survive a call meant for custom
        // ones.
        if (vboId == INVALID_VBO_ID || mVboMap.containsValue(vboId)) return
        deleteVbo(vboId)
    }

    fun isCustomVbo(vboId: Int): Boolean {
        return vboId != INVALID_VBO_ID && !mVboMap.containsValue(vboId)
    }

    /**
     * Overwrites the contents of any buffer id, shared or custom.
     */
    fun updateVbo(vboId: Int, data: FloatArray) {
        setVboFloats(vboId, data)
    }

    fun load() {
        VboType.values().forEach {
            mVboMap.put(it, generateVBO(it.getData()))
        }
    }

    fun unload() {
        mVboMap.forEach { vboType, vboId -> deleteVbo(vboId) }
        mVboMap.clear()
    }

    /**
     * Both load and getCustomVbo go through here: a new buffer id is generated and filled before
     * it is returned.
     */
    fun generateVBO(data: FloatArray): Int {
        val vbo = generateVbo()
        setVboFloats(vbo, data)
        return vbo
    }

    enum class VboType(data: FloatArray) {
        // X, Y, U, V
        VERTICES_NORMALS(floatArrayOf(
                -1.0f, -1.0f, 0.0f, 0.0f,      // 左下角
                1.0f, -1.0f, 1.0f, 0.0f,       // 右下角
                -1.0f, 1.0f, 0.0f, 1.0f,       // 左上角
                1.0f, 1.0f, 1.0f, 1.0f,        // 右上角
        )),

        /**
         * Holds only U, V pairs for four vertices, which matches the packed 8-byte layout render
         * reads from a given texVboId.
         */
        VERTICES(floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)),

        /**
         * Two floats per vertex, read with the 8-byte stride given to RECT's shader.
         */
        RECT_POSITION(floatArrayOf(
            -1.0f, -1.0f,      //左下角
            -1.0f, 1.0f,       //左上角
            1.0f, 1.0f,       //右上角
            1.0f, -1.0f,      //右下角
        )),
        ;

        /**
         * Kept as an unmodifiable list; getData builds a fresh FloatArray on each call, so callers
         * cannot change the enum's data.
         */
        var mData: List<Float> = Collections.unmodifiableList(toList(data))

        fun getData(): FloatArray {
            return fromList(mData)
        }

        fun fromList(values: List<Float>): FloatArray {
            return FloatArray(values.size) { values[it] }
        }

        fun toList(values: FloatArray): List<Float> {
            val list = ArrayList<Float>(values.size)
            for (value in values) {
                list.add(value)
            }
            return list
        }
    }
}
