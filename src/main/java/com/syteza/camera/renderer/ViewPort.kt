/*
 * Mutable rectangle made of an integer origin and size. The set overloads overwrite it in place.
 * plus and minus build a new instance field by field.
 */
package com.syteza.camera.renderer

data class ViewPort(
        var left: Int,
        var top: Int,
        var width: Int,
        var height: Int
) {

    fun set(vp: ViewPort) {
        this.left = vp.left
        this.top = vp.top
        this.width = vp.width
        this.height = vp.height
    }

    fun set(l: Int, t: Int, w: Int, h: Int) {
        this.left = l
        this.top = t
        this.width = w
        this.height = h
    }

    operator fun minus(other: ViewPort) = ViewPort(
            left - other.left,
            top - other.top,
            width - other.width,
            height - other.height
    )

    operator fun plus(other: ViewPort) = ViewPort(
        left + other.left,
        top + other.top,
        width + other.width,
        height + other.height
    )

    /**
     * Each field is scaled and then truncated toward zero, e.g. (3,5,10,7) * 0.5f gives (1,2,5,3).
     */
    operator fun times(s: Float) = ViewPort(
            (left * s).toInt(),
            (top * s).toInt(),
            (width * s).toInt(),
            (height * s).toInt()
    )
}
