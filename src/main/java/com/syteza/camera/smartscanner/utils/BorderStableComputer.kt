/*
 * Decides whether a stream of detected document borders has settled. Each border is reduced to its
 * bounding rectangle and compared with a stored reference by intersection over union. A score of
 * at least 0.85 raises a counter, while a miss resets it and makes the new border the reference.
 * reset clears both.
 */
package com.syteza.camera.smartscanner.utils

import android.graphics.Point
import android.graphics.Rect
import com.lenovo.device.dolphin.sdk.model.Border
import java.util.concurrent.atomic.AtomicInteger

class BorderStableComputer {
    // 阈值
    val mStableThreshold = 3

    // 满足条件的次数
    val mMatchCount = AtomicInteger(0)

    // 上一次的框
    var mLastBorderPoints: Border? = null


    val mThreshold = 0.85f


    /**
     * 判断边框是否稳定
     */
    fun checkBorderStable(newBorder: Border): Boolean {
        if (mLastBorderPoints == null) {
            mMatchCount.set(0)
            deepCopyBorder(newBorder)
            return false
        }
        if (overlapBorder(newBorder)) {
            mMatchCount.getAndIncrement()
            if (mMatchCount.get() >= mStableThreshold - 1) {
                return true
            }
        } else {
            mMatchCount.set(0)
            deepCopyBorder(newBorder)
        }
        return false
    }


    /**
     * The new array holds the same Point objects as newBorder.
     */
    fun deepCopyBorder(newBorder: Border) {
        mLastBorderPoints = Border()
        val points =
            arrayOfNulls<Point>(newBorder.points.size)
        for (i in points.indices) {
            points[i] = newBorder.points[i]
        }
        mLastBorderPoints?.points = points
    }

    /**
     * Only reads the count; it is true once three matches are counted.
     */
    fun isBorderStable(): Boolean {
        return mMatchCount.get() >= mStableThreshold
    }

    val lastBorderPoints: Border?
        get() = mLastBorderPoints

    fun reset() {
        mMatchCount.set(0)
        mLastBorderPoints = null
    }

    /**
     * A missing reference, empty points or a differing point count all mean no overlap, which
     * resets the run.
     */
    fun overlapBorder(newBorder: Border): Boolean {
        if (mLastBorderPoints == null) {
            return false
        }
        if (newBorder.points.size == 0) {
            return false
        }
        val isNullOrEmpty =
            mLastBorderPoints != null && mLastBorderPoints!!.points != null && mLastBorderPoints!!.points.size == 0
        if (isNullOrEmpty) {
            return false
        }
        if (mLastBorderPoints!!.points.size != newBorder.points.size) {
            return false
        }
        val rects = arrayOf(
            getCircumscribedRect(mLastBorderPoints!!.points),
            getCircumscribedRect(newBorder.points)
        )
        return !(intersectOverUnion(rects) < mThreshold)
    }


    /**
     * Points are read as top-left, top-right, bottom-right, bottom-left. Any other count gives an
     * empty rectangle, and the resulting IoU is 0.
     */
    fun getCircumscribedRect(points: Array<Point>): Rect {
        if (points.size != 4) {
            return Rect(0, 0, 0, 0)
        }
        val left = points[0].x.coerceAtMost(points[3].x)
        val right = points[1].x.coerceAtLeast(points[2].x)
        val top = points[0].y.coerceAtMost(points[1].y)
        val bottom = points[3].y.coerceAtLeast(points[2].y)
        return Rect(left, top, right, bottom)
    }

    /**
     * Example: (0,0,10,10) and (2,0,12,10) each have area 100. The overlap is min(10,12) -
     * max(0,2) = 8 wide and 10 high, so 80. The union is 200 - 80 = 120, giving an IoU of about
     * 0.67, which is below 0.85.
     */
    fun intersectOverUnion(rects: Array<Rect>): Double {
        var overlapWidth: Int
        var overlapHeight: Int
        val nums = rects.size
        val maxX = IntArray(nums)
        for (i in 0 until nums) {
            maxX[i] = rects[i].left
        }
        val minX = IntArray(nums)
        for (i in 0 until nums) {
            minX[i] = rects[i].right
        }
        val maxY = IntArray(nums)
        for (i in 0 until nums) {
            maxY[i] = rects[i].top
        }
        val minY = IntArray(nums)
        for (i in 0 until nums) {
            minY[i] = rects[i].bottom
        }
        val rectVolume = DoubleArray(nums)
        for (i in 0 until nums) {
            rectVolume[i] = rects[i].width() * rects[i].height().toDouble()
        }
        var sum = 0.0
        for (i in 0 until nums) {
            sum += rectVolume[i]
        }
        // 找出最大矩形左下顶点
        val boxMaxX = getMax(maxX)
        // 找出最小矩形右上顶点
        val boxMinX = getMin(minX) - boxMaxX

        // 重叠区域的宽度未正数，则肯定无重叠，IOU为0
        if (boxMinX <= 0) {
            return 0.0
        } else {
            overlapWidth = boxMinX
        }

        // 找出左下顶点
        val boxMaxY = getMax(maxY)
        // 找出右上顶点
        val boxMinY = getMin(minY) - boxMaxY
        if (boxMinY <= 0) {
            return 0.0
        } else {
            overlapHeight = boxMinY
        }

        // 最后除的是多边形的并
        return (overlapWidth * overlapHeight / (sum - (nums - 1) * overlapWidth * overlapHeight))
    }

    /**
     * Both helpers read array[0] first, so they need at least one element.
     */
    fun getMin(array: IntArray): Int {
        var min = array[0]
        for (i in array) {
            if (i < min) {
                min = i
            }
        }
        return min
    }

    fun getMax(array: IntArray): Int {
        var max = array[0]
        for (i in array) {
            if (i > max) {
                max = i
            }
        }
        return max
    }


}
