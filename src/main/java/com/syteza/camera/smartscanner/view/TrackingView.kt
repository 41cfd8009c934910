/*
 * Draws a closed white outline of a polygon over whatever is behind this surface, with the points
 * given in preview coordinates. Callers set the preview size once, then push new points through
 * setPoints. Each push triggers onDraw, which scales the points to the canvas size. An optional
 * aspect ratio limits the measured size, and setPreviewRect can place and size the view inside a
 * FrameLayout.
 */
package com.syteza.camera.smartscanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

class TrackingView(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs) {

    var mStrokePaint: Paint
    var mPoints: Array<Point>? = null
    var mPreviewW: Int = 0
    var mPreviewH: Int = 0
    var mBackgroundPaint: Paint? = null
    var mRatioWidth = 0
    var mRatioHeight = 0

    var mSurfaceHolder: SurfaceHolder

    init {
        // SurfaceView skips onDraw by default, so this is needed for the outline to be drawn at
        // all.
        setWillNotDraw(false)
        setFillBackground(true)
        mSurfaceHolder = holder
        // Keeping the surface on top with a transparent format lets the outline float over sibling
        // views while undrawn pixels stay see-through.
        setZOrderOnTop(true)
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT)
        mStrokePaint = Paint()
        mStrokePaint.color = Color.rgb(255, 255, 255)
        mStrokePaint.strokeWidth = 5F
        mStrokePaint.style = Paint.Style.STROKE
    }

    fun setPreviewSize(width: Int, height: Int) {
        mPreviewW = width
        mPreviewH = height
    }

    fun setPoints(points: Array<Point>?, isStable: Boolean) {
        mPoints = points
        mStrokePaint.color = Color.rgb(255, 255, 255)
        invalidate()
    }

    // Draws the closed outline of the points, scaled from preview to canvas coordinates
    override fun onDraw(canvas: Canvas) {
        if (mPoints != null) {
            if (mPoints!!.size > 1) {
                val w = canvas.width
                val h = canvas.height
                // Needs setPreviewSize with non-zero sizes first. For example, a 1080-wide canvas
                // over a 720-wide preview gives 1.5, so a point at x=100 is drawn at x=150.
                val ratioW = w.toFloat() / mPreviewW
                val ratioH = h.toFloat() / mPreviewH
                val path = Path()

                path.moveTo(ratioW * mPoints!![0].x, ratioH * mPoints!![0].y)
                // The loop starts again at point 0, which adds a zero-length segment, and close()
                // then joins the last point back to the first.
                for (p in mPoints!!) {
                    path.lineTo(ratioW * p.x, ratioH * p.y)
                }
                path.close()
                canvas.drawPath(path, mStrokePaint)
            }
        }
    }

    fun setFillBackground(newValue: Boolean) {
        if (newValue == true) {
            mBackgroundPaint = Paint()
            mBackgroundPaint?.style = Paint.Style.FILL
            mBackgroundPaint?.setARGB(100, 255, 255, 255)
        } else {
            mBackgroundPaint = null
        }
        invalidate()
    }

    fun setAspectRatio(width: Int, height: Int) {
        // Zero is allowed and means no ratio, so onMeasure takes the full spec size.
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        mRatioWidth = width
        mRatioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height)
        } else {
            // With a 1080x1920 spec and a 3:4 ratio, 1920*3/4=1440 exceeds 1080, so the result is
            // 1080x810. Integer division truncates.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth)
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height)
            }
        }
    }

    fun setPreviewRect(previewArea: RectF) {
        // Rejects empty or inverted areas, and NaN sizes also fail this test.
        if (!(previewArea.width() > 0 && previewArea.height() > 0)) {
            return
        }
        // The parent must supply FrameLayout params, otherwise this cast throws.
        val lp = this.layoutParams as FrameLayout.LayoutParams
        lp.width = previewArea.width().toInt()
        lp.height = previewArea.height().toInt()
        lp.setMargins(previewArea.left.toInt(), previewArea.top.toInt(),0,0)
        this.layoutParams = lp
    }
}
