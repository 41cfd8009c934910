/*
 * Scales a viewport about its centre, keeping the centre fixed and truncating the results to whole
 * pixels.
 */
package com.syteza.camera.renderer.util

import com.syteza.camera.renderer.ViewPort

object CoordinateUtil {

    fun convertViewPort( scale: Float, viewPort: ViewPort): ViewPort {
        // With scale 0.5 and a viewport at 0,0 sized 1000x800, the result is 250,200 sized
        // 500x400.
        val scaledVpX = viewPort.left + viewPort.width * (1 - scale) / 2f
        val scaledVpY = viewPort.top + viewPort.height * (1 - scale) / 2f
        val scaledVpWidth = viewPort.width * scale
        val scaledVpHeight = viewPort.height * scale
        return ViewPort(scaledVpX.toInt(), scaledVpY.toInt(), scaledVpWidth.toInt(), scaledVpHeight.toInt())
    }
}
