package com.syteza.camera.ui.gl.util

import android.opengl.Matrix

/**
 * 4x4 column-major matrix helpers on top of android.opengl.Matrix, plus the texture-coordinate
 * crop used for zoomed and half-width previews.
 */
object MatrixUtils {

    /**
     * A new identity matrix on each call, so callers may change it in place.
     */
    @JvmStatic
    fun getOriginalMatrix(): FloatArray {
        val matrix = FloatArray(16)
        Matrix.setIdentityM(matrix, 0)
        return matrix
    }

    /**
     * Rotates m in place by degrees about the Z axis.
     */
    @JvmStatic
    fun rotate(m: FloatArray, degrees: Float) {
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f)
    }

    /**
     * Mirrors m in place: x flips the horizontal axis, y the vertical one.
     */
    @JvmStatic
    fun flip(m: FloatArray, x: Boolean, y: Boolean) {
        if (x || y) {
            Matrix.scaleM(m, 0, if (x) -1f else 1f, if (y) -1f else 1f, 1f)
        }
    }

    /**
     * Crops interleaved U,V pairs in place to the centred part of size scaleX by scaleY:
     * u' = (1 - scaleX) / 2 + u * scaleX, and the same for v with scaleY.
     */
    @JvmStatic
    fun cropCenterBg(texCoords: FloatArray, scaleX: Float, scaleY: Float) {
        for (i in texCoords.indices) {
            val scale = if (i % 2 == 0) scaleX else scaleY
            texCoords[i] = (1f - scale) / 2f + texCoords[i] * scale
        }
    }
}
