package com.syteza.camera.renderer.algo

/**
 * Width and height of a texture in pixels; equal when both sides are equal.
 */
data class TextureSize(private val width: Int, private val height: Int) {
    fun getWidth(): Int = width

    fun getHeight(): Int = height
}
