/*
 * A checkbox that draws its content shifted right and down by fixed fractions of the size recorded
 * in onMeasure. onMeasure must run before onDraw so the offset is not zero.
 */
package com.syteza.camera.smartscanner.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox

public class ImageCheckBox(context: Context, attrs: AttributeSet) : AppCompatCheckBox(context, attrs) {

        var mIconWidth = 0
        var mIconHeight = 0
        val mPadingBegin = 0.5533f
        val mPaddingTop = 0.22f

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // These are the spec sizes offered by the parent, which can differ from the final
            // measured width and height.
            mIconWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            mIconHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        }

        override fun onDraw(canvas: Canvas) {
            canvas.save()
            // For example, in a 100x40 spec the content moves by 55.33 px right and 8.8 px down.
            canvas.translate(mPadingBegin * mIconWidth, mPaddingTop * mIconHeight)
            super.onDraw(canvas)
            canvas.restore()
        }
    }
