/*
 * Common contract for per-frame texture animations: start, per-frame update, running flag and
 * stop.
 */
package com.syteza.camera.renderer.anim

import com.syteza.camera.renderer.ViewPort

interface ITexAnimation {
    fun animationUpdate()

    val isRunning: Boolean

    fun start(viewPort: ViewPort? = null)

    fun stop()
}
