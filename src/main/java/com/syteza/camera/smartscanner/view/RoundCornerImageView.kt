/*
 * An image view whose drawing is clipped to the view bounds with 10-pixel rounded corners.
 */
package com.syteza.camera.smartscanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class RoundCornerImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        val width = width.toFloat()
        val height = height.toFloat()
        // The path is rebuilt on every draw from the current width and height, so a resize is
        // picked up.
        path.addRoundRect(RectF(0f, 0f, width, height), 10f, 10f, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
