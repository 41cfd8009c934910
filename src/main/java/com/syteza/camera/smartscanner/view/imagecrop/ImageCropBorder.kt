/*
 * Draws a closed polygon through a private copy of the border's corners, then a dot on each
 * corner. setBorder and clear replace that copy and ask for a redraw. The colour setters only
 * store values and do not invalidate, so a new colour shows at the next redraw. One Paint is
 * reused, and its style, width and colour are reset before each shape.
 */
package com.syteza.camera.smartscanner.view.imagecrop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import com.lenovo.device.dolphin.sdk.model.Border

/**
 * Draws the crop border over the image: the edges between consecutive corners, in the convex
 * colour while the border is convex and the concave colour otherwise, and a ringed dot on each
 * corner.
 */
class ImageCropBorder(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Null after clear, or when the border had no point array; onDraw then draws nothing.
     */
    private var mPoints: Array<Point>? = null
    private var mConvex = true
    private var mConvexLineColor = Color.WHITE
    private var mConcaveLineColor = Color.RED
    private var mCircleRingColor = Color.WHITE
    private var mCircleCenterColor = Color.WHITE
    private val mPaint = Paint().apply { isAntiAlias = true }

    /**
     * The points are copied, so later moves of the caller's border need another setBorder.
     */
    fun setBorder(border: Border, convex: Boolean) {
        // Null entries are dropped, so a border holding nulls draws fewer corners.
        mPoints = border.points?.filterNotNull()?.map { Point(it) }?.toTypedArray()
        mConvex = convex
        invalidate()
    }

    fun clear() {
        mPoints = null
        invalidate()
    }

    fun setBorderConvexLineColor(color: Int) {
        mConvexLineColor = color
    }

    fun setBorderConcaveLineColor(color: Int) {
        mConcaveLineColor = color
    }

    fun setCircleRingColor(color: Int) {
        mCircleRingColor = color
    }

    fun setCircleCenterColor(color: Int) {
        mCircleCenterColor = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val points = mPoints ?: return
        if (points.isEmpty()) return
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 2f
        // The convex flag from the last setBorder chooses the edge colour for the whole outline.
        mPaint.color = if (mConvex) mConvexLineColor else mConcaveLineColor
        for (i in points.indices) {
            val from = points[i]
            // The modulo wraps the last corner back to the first. With 4 points, i=3 draws
            // points[3] to points[0] and closes the shape. A single point draws a zero-length line
            // to itself.
            val to = points[(i + 1) % points.size]
            canvas.drawLine(from.x.toFloat(), from.y.toFloat(), to.x.toFloat(), to.y.toFloat(), mPaint)
        }
        for (point in points) {
            // The fill comes first so the stroke drawn after it stays visible. The stroke keeps
            // the 2-pixel width set above and outlines the same radius as a ring.
            mPaint.style = Paint.Style.FILL
            mPaint.color = mCircleCenterColor
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), CORNER_RADIUS, mPaint)
            mPaint.style = Paint.Style.STROKE
            mPaint.color = mCircleRingColor
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), CORNER_RADIUS, mPaint)
        }
    }

    companion object {
        /**
         * In raw pixels, with no density scaling.
         */
        private const val CORNER_RADIUS = 10f
    }
}
