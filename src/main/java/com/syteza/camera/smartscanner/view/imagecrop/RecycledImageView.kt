package com.syteza.camera.smartscanner.view.imagecrop

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that skips drawing once its bitmap has been recycled elsewhere, instead of
 * throwing from the canvas.
 */
class RecycledImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (bitmap != null && bitmap.isRecycled) {
            return
        }
        super.onDraw(canvas)
    }
}
