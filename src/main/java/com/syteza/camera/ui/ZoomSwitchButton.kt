/*
 * Draws a vertical strip of zoom dots with a TwoTextView child in the middle slot, and steps
 * through a list of zoom ratios when tapped. The strip has 2n-1 slots for n ratios. mClickCount
 * walks a ping-pong cycle of length 2(n-1), and |mClickCount - index of default| % n gives the
 * list index shown. A tap first updates mClickCount and starts a 200 ms ValueAnimator; each frame
 * stores an offset that dispatchDraw uses to slide the dots and scroll the text. Only when the
 * animation ends is mValue read from the list and the listener told. Taps arrive as screen points
 * through onSingleTapUp; accessibility clicks go through the click listener.
 */
package com.syteza.camera.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout

import com.syteza.camera.app.AppFeatures
import com.syteza.camera.common.R
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.manager.isLandscapeView
import com.syteza.camera.util.AccessibilityHelper
import kotlin.math.abs

class ZoomSwitchButton : RelativeLayout, Rotatable {
    companion object {
        private val TAG = Log.Tag("ZoomSwitchButton")

        // 记录最近一次的Click时间
        private var lastClickTime: Long = 0

        /**
         * Shared by every instance because it lives in the companion object. It rejects a click
         * that comes within 300 ms of the last accepted click, and only an accepted click moves
         * lastClickTime.
         */
        @Synchronized
        private fun isFastClick(): Boolean {
            val time = System.currentTimeMillis()
            if (time - lastClickTime < 300) {
                return true
            }
            lastClickTime = time
            return false
        }
    }

    /**
     * Full strip height cached by getHeightValue; onMeasure, dispatchDraw and onSingleTapUp all
     * read it, so it must be refreshed whenever the list or the middle-only mode changes.
     */
    private var mMeasureHeight = 0

    // 倍率start padding
    private var mPaddingStart: Int = context.resources
        .getDimensionPixelOffset(R.dimen.zoom_rect_paddingStart)

    // 倍率end padding
    private var mPaddingEnd: Int = context.resources
        .getDimensionPixelOffset(R.dimen.zoom_rect_paddingEnd)

    // 倍率邻居宽、高度
    private var mZoomRectWidth: Int = context.resources
        .getDimensionPixelOffset(R.dimen.zoom_rect_width)

    // 倍率间隔宽度
    private var mZoomRectGap: Int = context.resources
        .getDimensionPixelOffset(R.dimen.zoom_rect_gap)

    //台标的倍率集合
    var mValueList: FloatArray = floatArrayOf(2f, 1f)

    //真实的倍率集合
    private var mValueListReal: FloatArray = floatArrayOf(2f, 1f)

    //台标倍率的String形式用于show
    private var mTextList: Array<String> = arrayOf("2X", "1X")
    private val mZoomBgColor =
        context.resources.getColor(R.color.zoom_btn_bg_color, null)
    private var mZoomDotColor =
        context.resources.getColor(R.color.zoom_btn_dot_color, null)
    private var mZoomDotFrontLightColor =
        context.resources.getColor(R.color.zoom_btn_dot_frontlight_color, null)
    private var mZoomDotDiameter: Int = context.resources
        .getDimensionPixelOffset(R.dimen.zoom_dot_diameter)
    private var mTextSize: Int = 0

    private lateinit var paint: Paint
    /**
     * Current animated dot offset in pixels; Float.MIN_VALUE is the sentinel that dispatchDraw
     * reads as "no animation running".
     */
    private var mTmpValue: Float = Float.MIN_VALUE
    /**
     * When set, the animated offset is multiplied by mAnimSteps so one animation crosses several
     * slots.
     */
    private var isMoreThan1Step = false
    private var mAnimSteps = 1

    /**
     * Committed zoom value, set only by setValue and at animation end.
     */
    var mValue: Float = 1f
    var minValue: Float = 1f
    var maxValue: Float = 4f
    private var mDefaultValue: Float = 1f
    /**
     * Set by onButtonClick and cleared on animation end or cancel; onSingleTapUp ignores dot taps
     * while it is true.
     */
    private var isAnimPlaying = false

    /**
     * 点击次数
     */
    private var mClickCount = 0
    /**
     * mClickCount as it was before the latest step; setValue uses it to pick the rising or falling
     * half of the cycle.
     */
    private var mLatestCountTo1X = 0
    var mShowTvMiddleOnly = false
    private var mIsPortrait = false
    private var mTVMiddleOri = 0

    // pad项目兼容
    private val mPadCompatible = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)

    /**
     * onDuringZoomAnimation gets true at animation start and false with the new ratio at the end;
     * on cancel it gets false with the default -1.
     */
    interface ZoomSwitchButtonListener {
        fun onDuringZoomAnimation(isZooming: Boolean, scale: Float = -1f)
        fun onValueChange(scale: Float)
    }

    private var mValueChangeListener: ZoomSwitchButtonListener? = null

    fun setValueChangeListener(listener: ZoomSwitchButtonListener?) {
        mValueChangeListener = listener
    }

    /**
     * Calls init, which already runs initVar, so initVar runs twice here; with null attributes
     * mTextSize stays 0.
     */
    constructor(context: Context) : super(context) {
        init(null, context)
        initVar(null, context)
    }

    /**
     * With attributes, initVar reads btn_text_size, or 30 px when the attribute is missing.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs, context)
    }

    private fun init(attr: AttributeSet?, context: Context) {
        initVar(attr, context)
        initPaint()
    }

    /**
     * Shows mTextList[1] as the main text and mTextList[0] beside it; with the initial list that
     * is 1X with 2X as its neighbour.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // 初始化时先update 成2X 1X
        (findViewById(R.id.tvMiddle) as? TwoTextView)?.setTextValues(
            mTextList[1],
            mTextList[0],
            ""
        )

        // onTouchEvent returns false, so the click listener is reached only through performClick,
        // which accessibility services call.
        if (AccessibilityHelper.isAccessibilityEnabled(context)) {
            setOnClickListener {
                onButtonClick()
            }
        }
        // With pad compatibility the layout is always treated as landscape, so the view is never
        // rotated.
        mIsPortrait = if (mPadCompatible) {
            false
        } else {
            !isLandscapeView(context)
        }
        // In portrait the whole strip turns 90 degrees, and the text gets orientation 90 so it is
        // drawn relative to the rotated view.
        if (mIsPortrait) {
            mTVMiddleOri = 90
            this.rotation = 90f
            (findViewById(R.id.tvMiddle) as? TwoTextView)?.setOrientation(mTVMiddleOri, false)
        }
    }

    /**
     * Steps one entry along the ping-pong cycle. The animation starts before mClickCount changes;
     * draw frames are posted, so they see the new count.
     */
    private fun onButtonClick() {
        if (isFastClick()) {
            return
        }
        isAnimPlaying = true
        val lastindex = getIndex(mValueList, mDefaultValue)  //默认倍率的position
        // Direction comes from the count before the step. For [4,2,1] with default 1 (index 2),
        // counts 0 and 1 slide by +(W+G), and counts 2 and 3 slide by -(W+G).
        if (mClickCount < lastindex) {
            playDotViewAnim(0f, (mZoomRectWidth.plus(mZoomRectGap)).toFloat())
        } else if ((mClickCount < mValueList.size.plus(lastindex).minus(1))) {
            playDotViewAnim(0f, -(mZoomRectWidth.plus(mZoomRectGap)).toFloat())
        } else {
            playDotViewAnim(0f, (mZoomRectWidth.plus(mZoomRectGap)).toFloat())
        }
        //记录最近的一次1X位置
        if (mClickCount + 1 < ((mValueList.size - 1) * 2)) {
            // The cycle wraps to 0 after count 2(n-1)-1. For n=3 the counts go 0,1,2,3,0, which
            // shows 1X,2X,4X,2X,1X.
            mLatestCountTo1X = mClickCount
            mClickCount += 1
        } else {
            mLatestCountTo1X = 0
            mClickCount = 0
        }
    }

    /**
     * Rereads the dimensions and rebuilds the paint; a null attribute set keeps the text size
     * already read.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initVar(null, context)
        initPaint()
    }

    /**
     * Reloads every dimension from resources and recomputes mMeasureHeight, but does not request a
     * layout.
     */
    private fun initVar(attrs: AttributeSet?, context: Context) {
        mPaddingStart =
            context.resources.getDimensionPixelOffset(R.dimen.zoom_rect_paddingStart)
        mPaddingEnd = context.resources.getDimensionPixelOffset(R.dimen.zoom_rect_paddingEnd)
        mZoomRectWidth = context.resources.getDimensionPixelOffset(R.dimen.zoom_rect_width)
        mZoomRectGap = context.resources.getDimensionPixelOffset(R.dimen.zoom_rect_gap)
        mZoomDotDiameter = context.resources.getDimensionPixelOffset(R.dimen.zoom_dot_diameter)

        if (attrs != null) {
            val typedArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.ZoomSwitchButton
            )
            mTextSize = typedArray.getDimensionPixelSize(
                R.styleable.ZoomSwitchButton_btn_text_size, 30
            )
            typedArray.recycle()
        }
        getHeightValue()
    }

    /**
     * @return 高度
     */
    fun getHeightValue(): Int {
        // Middle-only mode uses three slots: 3W + 2G.
        if (mShowTvMiddleOnly) {
            mMeasureHeight = mZoomRectWidth * 3 + mZoomRectGap * 2
            return mMeasureHeight
        }
        // 2n-1 slots of width W separated by 2n-2 gaps; n=2 gives 3W+2G and n=3 gives 5W+4G.
        mMeasureHeight =
            (mValueList.size * 2 - 1) * mZoomRectWidth + (mValueList.size - 1) * 2 * mZoomRectGap
        return mMeasureHeight
    }

    fun getWidthValue(): Int {
        return mZoomRectWidth + mPaddingStart + mPaddingEnd
    }

    /**
     * Recomputes the height before requestLayout, because onMeasure uses the cached
     * mMeasureHeight.
     */
    private fun calateHeight() {
        getHeightValue()
        requestLayout()
    }

    protected fun initPaint() {
        paint = Paint().apply {
            this.isAntiAlias = true
            this.isDither = true
            this.style = Paint.Style.FILL
            this.textAlign = Paint.Align.CENTER
            this.textSize = mTextSize.toFloat()
        }
    }

    /**
     * Dots are drawn over the children. Dot i stands for mValueList[i], and the dots sit in slots
     * dotStartIndex..dotStartIndex+n-1, so the current entry lands in the middle slot n-1 under
     * the text.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Middle-only mode draws no dots, only the child.
        if (mShowTvMiddleOnly) return
        paint.color = mZoomBgColor
        val lastindex = getIndex(mValueList, mDefaultValue)
        var steps: Int = if (mClickCount > lastindex) {
            mClickCount - lastindex
        } else {
            lastindex - mClickCount
        }
        // Index of the current entry in mValueList. For [2,1] with default 1 and count 0, steps is
        // 1, which means 1X.
        steps %= mValueList.size
        // Puts dot 'steps' in the middle slot: n-1-steps+steps = n-1. For n=2 and steps 1, the
        // dots occupy slots 0 and 1.
        val dotStartIndex = mValueList.size - steps - 1
        // When animating, the dots start as many slots away from their final position as the
        // animation covers, on the side opposite the movement. This works because mClickCount has
        // already been updated before the animation's first frame.
        val stepCount = if (isMoreThan1Step) mAnimSteps else 1
        // A positive offset moves the dots down, so they start stepCount slots above where they
        // will end; a negative offset starts them below.
        val fromPointIndex = if (mTmpValue > 0) {//从下往上
            dotStartIndex - stepCount
        } else {
            dotStartIndex + stepCount
        }

        // Offset at slot center plus mTmpValue, scaled when the animation covers several slots; a
        // dot inside the text band of W+D around the middle is hidden.
        if (mTmpValue != Float.MIN_VALUE) {
            for (i in 0 until mValueList.size) {
                // 动画过程位置
                val tmpOffset = when {
                    // When a tap skips more than one entry, the dots move one slot per skipped
                    // entry for the same animated value.
                    isMoreThan1Step -> {
                        (fromPointIndex + i) * (mZoomRectWidth + mZoomRectGap) + mZoomRectWidth / 2f + mTmpValue * mAnimSteps
                    }
                    else -> {
                        (fromPointIndex + i) * (mZoomRectWidth + mZoomRectGap) + mZoomRectWidth / 2f + mTmpValue
                    }
                }
                // 只画中间文字区域以外的点
                val canDraw = tmpOffset < mMeasureHeight / 2f - mZoomRectWidth / 2f - mZoomDotDiameter / 2f
                        || tmpOffset > mMeasureHeight / 2f + mZoomRectWidth / 2f + mZoomDotDiameter / 2f
                paint.color = mZoomDotColor //mZoomDotColor可能在前灯模式下变化
                if (canDraw) {
                    canvas.drawCircle(
                        (mZoomRectWidth + mPaddingStart + mPaddingEnd) / 2f,
                        tmpOffset,
                        mZoomDotDiameter / 2f,
                        paint
                    )
                }
            }
            //mTmpValue 在横屏下代表Y 轴方向上的偏移量，旋转90度时需要TextView x轴偏移
            if (mTVMiddleOri % 180 == 90) {
                // When the text is turned sideways, the strip's vertical offset maps onto the text
                // view's x axis; otherwise it scrolls vertically, opposite in sign.
                findViewById<TwoTextView>(R.id.tvMiddle).scrollTo(mTmpValue.toInt(), 0)
            } else {
                findViewById<TwoTextView>(R.id.tvMiddle).scrollTo(0, -mTmpValue.toInt())
            }
        } else {
            for (i in 0 until mValueList.size) {
                // 静态位置
                if (i != steps) {
                    // Without animation each dot sits at its slot center k*(W+G)+W/2, and the
                    // current entry's dot (i == steps) is skipped because the text covers it.
                    paint.color = mZoomDotColor
                    canvas.drawCircle(
                        (mZoomRectWidth + mPaddingStart + mPaddingEnd) / 2f,
                        (dotStartIndex + i) * (mZoomRectWidth + mZoomRectGap) + mZoomRectWidth / 2f,
                        mZoomDotDiameter / 2f,
                        paint
                    )
                }
            }
        }

    }

    /**
     * Only the first child is placed: in the middle slot, or in slot 1 of three in middle-only
     * mode. Its horizontal span runs from mPaddingStart to W + mPaddingEnd.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val view = getChildAt(0) ?: return
        if (mShowTvMiddleOnly) {
            view.layout(
                mPaddingStart,
                mZoomRectWidth + mZoomRectGap,
                mZoomRectWidth + mPaddingEnd,
                mZoomRectWidth * 2 + mZoomRectGap
            )
            return
        }
        // For n=3 the child spans from 2W+2G to 3W+2G, which is slot 2 of 0..4.
        val count = mValueList.size
        view.layout(
            mPaddingStart,
            (count - 1) * mZoomRectWidth + (count - 1) * mZoomRectGap,
            mZoomRectWidth + mPaddingEnd,
            count * mZoomRectWidth + (count - 1) * mZoomRectGap
        )
    }

    /**
     * super.onMeasure measures the children first; the own size then takes an exact spec when one
     * is given, otherwise the strip width W + both paddings and the cached height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val width: Int = mZoomRectWidth +
                mPaddingStart + mPaddingEnd
        val height = mMeasureHeight
        setMeasuredDimension(
            if (widthMode == View.MeasureSpec.EXACTLY) widthSize else width,
            if (heightMode == View.MeasureSpec.EXACTLY) heightSize else height
        )
    }

    /**
     * start and end are one slot's offset; callers pass 0 and ±(W+G), and the optional flag marks
     * a jump across several entries.
     */
    private fun playDotViewAnim(start: Float, end: Float, vararg stepBigThan1: Boolean) {//start end都是每一步走的偏移量
        this.isMoreThan1Step = if (stepBigThan1.isNotEmpty()) stepBigThan1[0] else false
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = 200
        valueAnimator.repeatCount = 0
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.repeatMode = ValueAnimator.RESTART
        // Each frame stores the offset and posts a redraw; dispatchDraw does all positioning from
        // mTmpValue.
        valueAnimator.addUpdateListener { animator ->
            mTmpValue = animator.animatedValue as Float
            postInvalidate()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                mValueChangeListener?.onDuringZoomAnimation(true)
            }

            // Ordering matters here: the sentinel and the scroll are reset before the texts are
            // set, so the next draw is static. The index is then derived from the already updated
            // mClickCount.
            override fun onAnimationEnd(animation: Animator) {
                isAnimPlaying = false
                mTmpValue = Float.MIN_VALUE
                // 动画完毕时clear一下text view，防止错位
                findViewById<TwoTextView>(R.id.tvMiddle).scrollTo(0, 0)
                val lastindex = getIndex(mValueList, mDefaultValue)
                var steps: Int = if (mClickCount > lastindex) {
                    mClickCount - lastindex
                } else {
                    lastindex - mClickCount
                }
                // 取mValueList的下标
                steps %= mValueList.size

                // Neighbour texts are the list entries on either side of the current one, or empty
                // at the ends of the list.
                findViewById<TwoTextView>(R.id.tvMiddle).setTextValues(
                    mTextList[steps],
                    if (steps - 1 < 0) "" else mTextList[steps - 1],
                    if (steps + 1 > mTextList.size - 1) "" else mTextList[steps + 1]
                )

                // Listeners are told only here, after the value is committed.
                mValue = mValueList[steps]
                mValueChangeListener?.onDuringZoomAnimation(false, mValue)
                mValueChangeListener?.onValueChange(mValue)//动画结束，才真正更新并通知
            }

            // A cancelled run resets the drawing but leaves mValue, the text and mClickCount as
            // they were.
            override fun onAnimationCancel(animator: Animator) {
                mValueChangeListener?.onDuringZoomAnimation(false)
                isAnimPlaying = false
                mTmpValue = Float.MIN_VALUE
                findViewById<TwoTextView>(R.id.tvMiddle).scrollTo(0, 0)
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
        valueAnimator.start()
    }

    /**
     * 更新mValue及显示文字，并使active位置进行恢复到mValueList内
     */
    fun setValue(value: Float, notifyOther: Boolean) {
        // Any value is accepted and shown, even one not in the list.
        this.mValue = value
        var temp: String
        // Whole ratios drop the decimal: 2.0 gives 20 % 10 = 0, so "2X"; 2.5 gives 5, so "2.5X".
        if (value * 10 % 10 == 0f) {
            temp = value.toInt().toString() + "X"
        } else {
            temp = value.toString() + "X"
        }
        findViewById<TwoTextView>(R.id.tvMiddle).setTextValues(temp, "", "")
        // Cycle length 2(n-1); a count equal to it is wrapped to 0 below.
        val lastindexTo2X = (mValueList.size - 1) * 2
        val lastindex = getIndex(mValueList, mDefaultValue)
        val currentPositionIndex = getIndex(mValueList, value)

        // A value above every entry puts mClickCount at the default's index, so steps is 0 and the
        // cycle shows entry 0.
        var maxValueInValueList = getMaxInValueList()
        if (value > maxValueInValueList) {
            //大于所有值
            mClickCount = lastindex
        } else if (currentPositionIndex == -1) {
            // For an unlisted value, lastindex + nearest index gives steps equal to that nearest
            // index.
            mClickCount = lastindex + findNearestIndex(value, mValueList)
        } else {
            // Both branches give steps equal to currentPositionIndex. The choice between lastindex
            // - k and lastindex + k places the count on the falling or the rising half of the
            // cycle, compared with the last recorded position.
            mClickCount = if (getLastIndexByCount(mLatestCountTo1X) >= currentPositionIndex) {
                lastindex - currentPositionIndex
            } else {
                lastindex + currentPositionIndex
            }
            if (mClickCount == lastindexTo2X) {
                mClickCount = 0
            }
        }
        // Despite its name, notifyOther only triggers requestLayout; no listener is called here.
        if (notifyOther) {
            requestLayout()
        }
    }

    /**
     * Linear scan for the largest entry; returns -1 for an empty list.
     */
    private fun getMaxInValueList(): Float {
        //找到最大的一个值
        var maxValueInValueList = -1f
        if (mValueList != null && mValueList.isNotEmpty()) {
            var length = mValueList.size
            maxValueInValueList = mValueList[0]
            for (i in 1 until length) {
                if (mValueList[i] > maxValueInValueList) {
                    maxValueInValueList = mValueList[i]
                }
            }
        }
        return maxValueInValueList
    }

    /**
     * Converts a cycle count to its list index the same way dispatchDraw does, but without the
     * modulo.
     */
    private fun getLastIndexByCount(count: Int): Int {
        val lastindex = getIndex(mValueList, mDefaultValue)
        return if (count > lastindex) {
            count - lastindex
        } else {
            lastindex - count
        }
    }

    /**
     * 寻找最近元素的下标。
     *
     * @param x   目标元素。
     * @param src 查找数组。
     * @return 返回最近下标。
     */
    private fun findNearestIndex(x: Float, src: FloatArray?): Int {
        if (src == null) {
            return -1
        }
        if (src.size == 1) {
            return 0
        }
        // An entry with the same integer part wins first, in list order, so 2.9 matches 2.0 before
        // a closer 3.0 is checked.
        for (i in src.indices) {
            if (src[i].toInt() == x.toInt()) {
                return i
            }
        }
        // 最小的差距值。
        var minDiff = abs(src[0] - x)
        // 最接近的数组下标。
        var minIdx = 0
        // Then the smallest absolute difference wins; on a tie the earlier index is kept.
        for (i in src.indices) {
            val diff: Float = abs(src[i] - x)
            if (diff < minDiff) {
                minDiff = diff
                minIdx = i
            }
        }
        return minIdx
    }


    /**
     * @param  [arr]
     *         倍率arrayList
     * @param  [value]
     *         要查找的倍率
     */
    private fun getIndex(arr: FloatArray?, value: Float): Int {
        // Exact float equality, first match only.
        if (arr != null && arr.isNotEmpty()) {
            for (i in arr.indices) {
                // 找到等于value的值，跳出循环
                if (arr[i] == value) {
                    return i
                }
            }
        }
        // 未找到，返回-1
        return -1
    }

    /**
     * @param zoomMaxRatio max Value
     * @param zoomMinRatio min Value
     * @param zoom default value zoom
     * @param zoomValueList  显示集合
     * @param showTvMiddleOnly, 只展示TvMiddle
     */
    fun setUpZoomBtn(
        zoomMaxRatio: Float,
        zoomMinRatio: Float,
        zoom: Float,
        zoomValueList: FloatArray,
        showTvMiddleOnly: Boolean
    ) {
        // The order matters: the list and texts come first, then the dimensions and height, then
        // the counters are reset. setValue runs last so its indices use the new list.
        maxValue = zoomMaxRatio
        minValue = zoomMinRatio
        mDefaultValue = zoom
        mValueList = zoomValueList
        mValueListReal = zoomValueList
        mShowTvMiddleOnly = showTvMiddleOnly
        mTextList = initTextStrList(mValueList)
        initVar(null, context)
        calateHeight()
        mClickCount = 0
        mLatestCountTo1X = 0
        setValue(zoom, false)
        invalidate()
    }

    /**
     * Replaces the entries and the dot colour without resetting mClickCount or the default; the
     * list must still contain mDefaultValue for getIndex to find it.
     */
    fun notifyValueList(valueList: FloatArray, isFrontLight: Boolean) {
        mValueList = valueList
        mTextList = initTextStrList(mValueList)
        calateHeight()
        if (isFrontLight) {
            mZoomDotColor = mZoomDotFrontLightColor
        } else {
            mZoomDotColor =
                context.resources.getColor(R.color.zoom_btn_dot_color, null)
        }
        invalidate()
    }

    /**
     * Builds the labels and also stores them in mTextList as a side effect; an empty or null list
     * gives an empty array.
     */
    private fun initTextStrList(zoomValueList: FloatArray?): Array<String> {
        if (zoomValueList == null || zoomValueList.isEmpty()) return emptyArray()
        mTextList = Array(zoomValueList.size) { "" }
        for (i in zoomValueList.indices) {
            if (isInteger(zoomValueList[i])) {
                mTextList[i] = zoomValueList[i].toInt().toString() + "X"
            } else {
                mTextList[i] = zoomValueList[i].toString() + "X"
            }
        }
        return mTextList
    }

    /**
     * 判断一个数是否为整数
     * @param  [value]
     */
    private fun isInteger(value: Float): Boolean {
        // Parses the digits after the point of Float.toString: "2.0" gives 0, which is true; "2.5"
        // gives 5, which is false.
        val split: List<String> = value.toString().split(".")
        val split1 = split[1]
        val i = split1.toInt()
        return i == 0
    }


    /**
     * In portrait the extra 90 degrees makes up for the strip's own rotation.
     */
    override fun setOrientation(orientation: Int, animation: Boolean) {
        mTVMiddleOri = orientation
        if (mIsPortrait) {
            mTVMiddleOri = mTVMiddleOri + 90
        }
        findViewById<TwoTextView>(R.id.tvMiddle).setOrientation(mTVMiddleOri, animation)
    }

    /**
     * Takes a point in screen coordinates and always returns true.
     */
    fun onSingleTapUp(pointInScreen: Point): Boolean {
        //在中间button上
        val rect = RectF()
        val rectInScreen = Rect()
        getGlobalVisibleRect(rectInScreen)
        var x: Float
        var y: Float
        // Maps the point into the unrotated frame where the slots run down the y axis; in portrait
        // the view is rotated 90 degrees, so screen y becomes local x and right minus screen x
        // becomes local y.
        if (mIsPortrait) {
            x = (pointInScreen.y - rectInScreen.top).toFloat()
            y = (rectInScreen.right - pointInScreen.x).toFloat()
        } else {
            x = (pointInScreen.x - rectInScreen.left).toFloat()
            y = (pointInScreen.y - rectInScreen.top).toFloat()
        }

        // Middle-only mode tests a square around the text on screen and skips the isAnimPlaying
        // check; isFastClick still applies.
        if (mShowTvMiddleOnly && middleButtonContains(pointInScreen.x, pointInScreen.y)) {//左右横版式的倍率按钮
            onButtonClick()
        } else if (!isAnimPlaying) {
            // 不允许在动画的过程中操作 否则数据会错掉
            val cY = mMeasureHeight / 2f
            // The middle slot's band, full width and W tall around the strip's center.
            rect.set(
                0f, cY - mZoomRectWidth / 2,
                width.toFloat(), cY + mZoomRectWidth / 2
            )
            if (rect.contains(x, y)) {
                onButtonClick()//点中间了，和点击一样
            } else {
                val lastIndexTo2X = (mValueList.size - 1) * 2
                var lastindex = getIndex(mValueList, mDefaultValue)  //默认倍率的position
                var stepsto1x = if (mClickCount > lastindex) {
                    mClickCount - lastindex
                } else {
                    lastindex - mClickCount
                }
                // Same index derivation as dispatchDraw, so slot j+i is where dot i is currently
                // drawn.
                var steps = stepsto1x % mValueList.size
                val rectTmp = RectF()
                for (i in mValueList.indices) {
                    val j = mValueList.size - steps - 1
                    val point = j + i
                    val tmpCY = point * (mZoomRectWidth + mZoomRectGap) + mZoomRectWidth / 2f
                    rectTmp.set(
                        0f,
                        tmpCY - mZoomRectWidth / 2, width.toFloat(), tmpCY + mZoomRectWidth / 2
                    )
                    if (rectTmp.contains(x, y)) {
                        val gap = if (steps > i) {
                            steps - i//steps用于表达 left or right
                        } else {
                            i - steps
                        }
                        // Rebuilds a count on the side matching the tap, then moves it forward gap
                        // steps. For [4,2,1] with default 1 and count 0 (steps 2), tapping dot 0
                        // gives gap 2 and count 0, then 2, which shows 4X.
                        val countViewto1x = if (steps > i) {
                            lastindex - steps
                        } else {
                            lastindex + steps
                        }
                        // Past the cycle end, the count wraps by subtracting 2(n-1).
                        mClickCount = countViewto1x
                        //确定mClickCount的逻辑位置
                        if (mClickCount + gap < lastIndexTo2X) {
                            mLatestCountTo1X = mClickCount
                            mClickCount += gap
                        } else {
                            mLatestCountTo1X = mClickCount
                            mClickCount = mClickCount + gap - lastIndexTo2X
                        }
                        // The animation still spans one slot; mAnimSteps scales it by gap in
                        // dispatchDraw.
                        mAnimSteps = gap
                        // A dot above the middle (i < steps) slides the strip down with a positive
                        // offset; a dot below slides it up.
                        if (steps > i) {
                            playDotViewAnim(
                                0f,
                                (mZoomRectWidth.plus(mZoomRectGap)).toFloat(),
                                gap > 1
                            )//通过小点动画滑动，gap大于1说明一次跨过了多个倍率
                        } else {
                            playDotViewAnim(
                                0f,
                                -(mZoomRectWidth.plus(mZoomRectGap)).toFloat(),
                                gap > 1
                            )
                        }
                        break
                    }
                }
            }
        }
        return true
    }

    /**
     * Touches are not consumed here; taps come in through onSingleTapUp.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Tests a square of side measuredHeight centred on the text view's visible screen rect.
     */
    fun middleButtonContains(screenX: Int, screenY: Int): Boolean {//传屏幕全部坐标
        val rect = Rect()
        findViewById<TwoTextView>(R.id.tvMiddle).getGlobalVisibleRect(rect)
        val r = measuredHeight / 2
        val cX = rect.centerX()
        val cY = rect.centerY()
        return RectF(
            (cX - r).toFloat(),
            (cY - r).toFloat(), (cX + r).toFloat(), (cY + r).toFloat()
        ).contains(screenX.toFloat(), screenY.toFloat())
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        mIsPortrait = if (mPadCompatible) {
            false
        } else {
            !isLandscapeView(context)
        }
        // Reapplies the rotation after a configuration change; the text orientation is not
        // recomputed here.
        this.rotation = if (mIsPortrait) 90f else 0f
    }
}
