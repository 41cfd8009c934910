/*
 * A dot-style ruler view maps a scroll position to a numeric value across one or more consecutive
 * segments described by UnitBuilder, and reports that value to scroll and zoom listeners. The
 * position lives only in the Scroller's final X or Y, in pixels along the axis. onDraw clamps it,
 * divides it by the dot spacing to get the current index mCountScale, then draws the pointer,
 * fires callbacks, and draws dots and labels. Touch moves shift that final position,
 * setCurrentValue sets it from a value through trans2Scale, and trans2Value turns the index back
 * into a value. updateUnits must run before drawing or measuring, because both walk the unit list,
 * and it also picks vertical or horizontal layout.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class FixedRulerView extends View {
    private static final Log.Tag TAG = new Log.Tag("VerticalRulerView");
    //刻度间距
    protected int mScaleSpacing;

    /**
     * Serves as a position store: its final X (horizontal) or final Y (vertical) is the ruler
     * offset in pixels, which onDraw reads back; its animation only drives redraws through
     * computeScroll.
     */
    protected Scroller mScroller;

    protected OnScrollListener mScrollListener;
    private PreviewOverlay.OnZoomChangedListener mOnZoomChangedListener;

    protected Paint mPaint = new Paint();
    protected Path mPath = new Path();

    /**
     * Index at the previously accepted move, so onScroll can tell whether the last move went
     * toward zero or toward the end.
     */
    protected int mTempScale;
    /**
     * Last touch coordinate along the ruler axis; it is updated only when a move is accepted.
     */
    protected int mScrollLastPos;
    private boolean mIsVertical;
    /**
     * Pixel width of the widest label, at least 10; labels are right-aligned to this x in vertical
     * mode, and dots and the pointer are offset by it.
     */
    private int mPaddingStart;

    /**
     * Current dot index, equal to the clamped scroll offset divided by mScaleSpacing; e.g. an
     * offset of 250 with spacing 20 gives 12.
     */
    protected int mCountScale;
    /**
     * Last value sent to onZoomValueChanged; -1 makes the next notifying draw report even if the
     * value looks unchanged.
     */
    private float mOldScale = -1f;

    private int mCurrentScaleMarginStart;
    private int mTextMarginStart;
    private int mScaleLineWidth;
    private int mCurrentScaleLineLength;

    //刻度文字颜色
    private int mTextColor;

    private List<UnitBuilder> mUnitBuilderList;
    /**
     * When false, onDraw notifies no listener; setCurrentValue sets it from its argument, and each
     * accepted move forces it true.
     */
    private boolean mNotifyChange;

    /**
     * While true, touches are consumed but ignored.
     */
    private boolean mDisableRuler;

    /**
     * Makes setRulerColor paint everything in mDisableColor; it can only be true while the ruler
     * is disabled.
     */
    private boolean mUseDisableColor;
    private int mDisableColor;

    private int mTriangleWidth;
    private int mTriangleHeight;
    private int mTriangleMarginStart;
    private boolean mShowTriangle;
    private int mDiscolorRulerYellow;
    private int mDiscolorCircleColor;
    private int mDiscolorCircleCenterColor;
    private int mVertexColor;
    private int mDiscolorRulerScaleColor;
    private boolean mIsTouchMoving;
    private boolean mHasMoved;
    /**
     * Minimum gap between two accepted move events in onScroll.
     */
    private static final int ZOOM_MINIMUM_WAIT_MILLIS = 100;

    /**
     * When false, onTouchEvent returns false so touches pass to other views; disableTouchEvent
     * clears it and nothing here sets it back.
     */
    private boolean mCanEventBeHandled = true;

    /**
     * Uptime in milliseconds before which move events are ignored.
     */
    private long delayZoomCallUntilMillis = 0;

    public FixedRulerView(final Context context) {
        super(context);
        init(null);
    }

    public FixedRulerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FixedRulerView(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public FixedRulerView(final Context context, final AttributeSet attrs,
                          final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reloads the same text, line and pointer dimensions that initVar reads at construction,
        // each time the view's size changes.
        mTextMarginStart = getContext().getResources().getDimensionPixelOffset(
                R.dimen.zoom_text_padding_start);
        mScaleLineWidth = getContext().getResources().getDimensionPixelOffset(
                R.dimen.zoom_scale_line_width);
        mCurrentScaleLineLength = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.zoom_current_scale_length);

        mTriangleWidth = getContext().getResources().getDimensionPixelOffset(
                R.dimen.zoom_triangle_width);
        mTriangleHeight = getContext().getResources().getDimensionPixelOffset(
                R.dimen.zoom_triangle_height);
        mTriangleMarginStart = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.zoom_triangle_marginStart);
    }

    /**
     * Installs the segment list and recomputes layout state. mPaddingStart becomes the pixel width
     * of the widest label across all units, or 10 if none is wider, measured with the label text
     * size set just before. The list must be non-null because it is iterated unconditionally.
     */
    public void updateUnits(List<UnitBuilder> units, boolean showTriangle) {
        mUnitBuilderList = units;
        mShowTriangle = showTriangle;
        mPaddingStart = 10;
        if (mUnitBuilderList != null
                && mUnitBuilderList.size() > 0) {
            UnitBuilder unit = mUnitBuilderList.get(0);
            mScaleSpacing = unit.mScaleMargin;
        } else {
            mScaleSpacing = getResources().getDimensionPixelSize(R.dimen.scale_spacing);
        }
        mPaint.setTextSize(
                getResources().getDimensionPixelOffset(R.dimen.zoom_text_size));
        for (UnitBuilder unit : mUnitBuilderList) {
            if (unit.getTexts() == null) {
                continue;
            }
            for (String text : unit.getTexts()) {
                int textWidth = getTextBounds(text, mPaint).width();
                if (mPaddingStart < textWidth) {
                    mPaddingStart = textWidth;
                }
            }
        }
        // Orientation chosen here replaces the scale_vertical attribute read in initVar: vertical
        // when the pad feature is on or the view is in landscape.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                || MultiDisplayManagerKt.isLandscapeView(getContext())) {
            mIsVertical = true;
        } else {
            mIsVertical = false;
        }
        // Resets the last reported value so the next draw with notification on reports the value
        // even if it is unchanged.
        mOldScale = -1;
    }


    private void init(final AttributeSet attrs) {
        final Context context = getContext();
        // 初始化相关类
        mScroller = new Scroller(context);
        initVar(context, attrs);
        initPaint(context);

        initColor(context);
        setContentDescription(context.getResources().getString(R.string.fixed_ruler_view_content_description));

    }

    private void initVar(final Context context, final AttributeSet attrs) {
        mTextMarginStart = context.getResources().getDimensionPixelOffset(
                R.dimen.zoom_text_padding_start);
        mScaleLineWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.zoom_scale_line_width);
        mCurrentScaleLineLength = context.getResources()
                .getDimensionPixelOffset(R.dimen.zoom_current_scale_length);
        // The scale_vertical attribute sets only the starting orientation; updateUnits overrides
        // it.
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SlideRulerView);
        mIsVertical = a.getBoolean(R.styleable.SlideRulerView_scale_vertical,
                false);
        mCurrentScaleMarginStart = a.getDimensionPixelOffset(
                R.styleable.SlideRulerView_scale_padding_left, /*默认得一倍像素*/1);
        a.recycle();

        mTriangleWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.zoom_triangle_width);
        mTriangleHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.zoom_triangle_height);
        mTriangleMarginStart = context.getResources()
                .getDimensionPixelOffset(R.dimen.zoom_triangle_marginStart);
    }

    protected void initPaint(final Context context) {
        // 初始化所有的画笔
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Right alignment makes the x passed to drawText the right edge of each label, so in
        // vertical mode every label ends at mPaddingStart, the widest label's width.
        this.mPaint.setTextAlign(Paint.Align.RIGHT);
        this.mPaint.setTextSize(context.getResources()
                .getDimensionPixelOffset(R.dimen.zoom_text_size));

    }

    private void initColor(Context context) {
        mTextColor = context.getResources().getColor(R.color.zoom_text_color, null);
        mDisableColor = context.getResources().getColor(R.color.ruler_color_white_disable, null);
        mDiscolorRulerYellow = context.getResources().getColor(R.color.discolor_ruler_yellow, null);
        // In the light palette the ring, its center and the end-dot color share one vertex color;
        // setStyle swaps these but leaves mDiscolorRulerYellow and mTextColor.
        mDiscolorCircleColor = context.getResources()
                .getColor(R.color.discolor_ruler_scale_vertex_color, null);
        mDiscolorCircleCenterColor = context.getResources()
                .getColor(R.color.discolor_ruler_scale_vertex_color, null);
        mVertexColor = context.getResources()
                .getColor(R.color.discolor_ruler_scale_vertex_color, null);
        mDiscolorRulerScaleColor = context.getResources()
                .getColor(R.color.discolor_ruler_scale_color, null);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Nothing is drawn and no listener is called while hidden, since callbacks run inside
        // drawing.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // Clamping must come before the division so mCountScale stays within 0 to the total scale
        // count.
        checkBounds();
        // Integer division floors the offset to a dot; e.g. a final Y of 259 with spacing 20 gives
        // index 12.
        mCountScale = (mIsVertical ? mScroller.getFinalY()
                : mScroller.getFinalX()) / mScaleSpacing;

        if (mShowTriangle) {
            drawTriangle(canvas, mPaint);
        }

        // Listeners are notified from drawing, so a value change is reported only once a redraw
        // happens.
        onListenerCallback();

        // Dots are drawn before super.onDraw and labels after it, so labels end up above anything
        // the base class paints.
        drawScale(canvas, mPaint);
        super.onDraw(canvas);
        drawText(canvas, mPaint);
    }

    private void checkBounds() {
        // The largest offset is the last index times the spacing; e.g. units of 5×4 and 5×2 scales
        // with spacing 20 give 30 scales and a bound of 600 px. Clamping rewrites the Scroller's
        // final value, so the stored position itself is corrected, not only this frame.
        int maxBound = getTotalScales() * mScaleSpacing;
        if (mIsVertical) {
            if (mScroller.getFinalY() < 0) {
                mScroller.setFinalY(0);
            } else if (mScroller.getFinalY() > maxBound) {
                mScroller.setFinalY(maxBound);
            }
        } else {
            if (mScroller.getFinalX() < 0) {
                mScroller.setFinalX(0);
            } else if( mScroller.getFinalX()>maxBound){
                mScroller.setFinalX(maxBound);
            }
        }
    }

    private void drawText(Canvas canvas, final Paint paint) {
        paint.setStrokeWidth(1);

        setRulerColor(paint, mTextColor);


        // Pixel length of all earlier units along the axis, so each unit's labels start where the
        // previous unit ended.
        float totalMargin = 0;
        for (UnitBuilder unit : mUnitBuilderList) {
            List<String> texts = unit.getTexts();
            if (texts == null) {
                continue;
            }
            // Each text sits at the major tick given at the same position in this list, so the
            // list must be at least as long as the texts.
            List<Integer> textIndexList = unit.getTextIndexes();
            for (int index = 0; index < texts.size(); index++) {
                if (mIsVertical) {
                    // Position along the axis: text margin, plus earlier units, plus half the text
                    // height, plus major index × scaleCount × spacing. E.g. margin 10, no earlier
                    // unit, text height 20, scaleCount 5, index 2 and spacing 20 give 10 + 0 + 10
                    // + 200 = 220.
                    final float textY = mTextMarginStart + totalMargin
                            +(getTextBounds(texts.get(index), paint).height()/2f)
                            + unit.getScaleCount()
                            * textIndexList.get(index) * mScaleSpacing;

                    // mPaddingStart is the x of the label's right edge because the paint is
                    // right-aligned.
                    canvas.drawText(texts.get(index), mPaddingStart, textY, paint);
                } else {
                    final float textX = mTextMarginStart + totalMargin +
                            (getTextBounds(texts.get(index), paint).width()/2f)
                            + unit.getScaleCount()
                            * textIndexList.get(index) * mScaleSpacing;
                    // In horizontal mode mPaddingStart serves as the text baseline y.
                    canvas.drawText(texts.get(index), textX, mPaddingStart , paint);
                }
            }

            // Adds this unit's length, scaleCount × count × spacing; e.g. 5 × 4 × 20 = 400 px.
            totalMargin += (float) unit.getScaleCount()
                    * unit.getCount() * mScaleSpacing;
        }

    }

    /**
     * Sum of scaleCount × count over all units; this is the last valid index, because adjacent
     * units share their boundary index.
     */
    private int getTotalScales() {
        int scaleCount = 0;
        for (UnitBuilder builder : mUnitBuilderList) {
            scaleCount += builder.getScaleCount() * builder.getCount();
        }
        return scaleCount;
    }

    /**
     * Builds a triangle whose flat side is at x = mTriangleMarginStart + mPaddingStart and whose
     * tip points toward larger x, centered on y = mTextMarginStart + spacing × current index; the
     * index is placed on the y axis in both orientations.
     */
    private void drawTriangle(Canvas canvas, final Paint paint) {
        setRulerColor(paint, mDiscolorRulerYellow);
        mPath.reset();
        mPath.moveTo(mTriangleMarginStart+mPaddingStart,
                mTextMarginStart
                        + mScaleSpacing * mCountScale
                        - mTriangleHeight / 2f);
        mPath.lineTo(mTriangleMarginStart+mPaddingStart,
                mTextMarginStart
                        + mScaleSpacing * mCountScale
                        + mTriangleHeight / 2f);
        mPath.lineTo(mTriangleMarginStart + mTriangleWidth+mPaddingStart,
                mTextMarginStart + mScaleSpacing
                        * mCountScale);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }

    /**
     * When notification is on, onScaleScroll fires on every draw, but onZoomValueChanged fires
     * only when the value differs from the last one reported; e.g. redrawing twice at 1.7 reports
     * the zoom once.
     */
    public void onListenerCallback() {
        float value = trans2Value(mCountScale);
        if (mNotifyChange) {
            if (mScrollListener != null) {
                mScrollListener.onScaleScroll(value);
            }
            if (value != mOldScale) {
                if (mOnZoomChangedListener != null) {
                    mOnZoomChangedListener.onZoomValueChanged(value);
                }
                mOldScale = value;
            }
        }
    }

    /**
     * While mUseDisableColor is set, the disabled color replaces whatever color is requested.
     */
    private void setRulerColor(Paint paint, int rulerYellow) {
        paint.setColor(mUseDisableColor ? mDisableColor : rulerYellow);
    }

    private void drawScale(Canvas canvas, final Paint paint) {
        paint.setStrokeWidth(mScaleLineWidth);
        float currentX, currentY;
        // The marker sits at the current index along the axis, offset by twice the text margin,
        // and is centered across the axis on the dot line.
        if (mIsVertical) {
            currentX = mCurrentScaleMarginStart+mPaddingStart + mCurrentScaleLineLength / 2f;
            currentY = 2*mTextMarginStart + mCountScale
                    * mScaleSpacing;
        } else {
            currentX = 2 * mTextMarginStart+
                    mCountScale * mScaleSpacing;
            currentY = mCurrentScaleMarginStart + mPaddingStart+mCurrentScaleLineLength / 2f;
        }

        // Running index count. Each unit covers startMargin to totalMargin inclusive, so a
        // boundary index is visited as the last dot of one unit and again as the first dot of the
        // next.
        int totalMargin = 0;
        for (UnitBuilder builder : mUnitBuilderList) {
            int startMargin = totalMargin;
            totalMargin += builder.getScaleCount() * builder.getCount();
            for (int i = startMargin; i <= totalMargin ; i++) {
                if (mIsVertical) {
                    float startX = mCurrentScaleMarginStart+mPaddingStart
                        + mCurrentScaleLineLength / 2f;
                    float startY = 2 * mTextMarginStart
                        + mScaleSpacing * i;

                    // Dots within 33 px of the marker are skipped so they do not overlap its ring;
                    // the dot at the marker's own index is still handled.
                    if(i!=mCountScale &&Math.abs(currentY-startY) <= 33){
                        continue;
                    }

                    // Unit end points get large 7 px dots; in vertical mode those at or after the
                    // marker are highlighted, in horizontal mode those at or before it.
                    if(i==startMargin ||i==totalMargin){
                        if(i>=mCountScale){
                            setRulerColor(paint, mDiscolorRulerYellow);
                        }else {
                            setRulerColor(paint, mVertexColor);
                        }
                        canvas.drawCircle(startX, startY, 7.0f, paint);
                    }
                    else if(i>mCountScale&&startY >
                        (currentY + getResources().getDimensionPixelSize(R.dimen.fixed_ruler_circle_radius) + 1.5f)){
                        // Inner dots after the marker are drawn only when they lie beyond the ring
                        // radius plus 1.5 px; closer ones are left out.
                        setRulerColor(paint, mDiscolorRulerYellow);


                        canvas.drawCircle(startX, startY, 3f, paint);
                    }else if(i<mCountScale&&startY <
                            (currentY - getResources().getDimensionPixelSize(R.dimen.fixed_ruler_circle_radius) - 1.5f)){
                        // Mirror case for inner dots before the marker, drawn in the plain scale
                        // color with the same distance test.
                        setRulerColor(paint, mDiscolorRulerScaleColor);


                        canvas.drawCircle(startX, startY, 3f, paint);
                    }
                } else {
                    float startX = 2 * mTextMarginStart
                        + mScaleSpacing * i;
                    float startY = mCurrentScaleMarginStart+mPaddingStart
                        + mCurrentScaleLineLength / 2f;

                    if(i!=mCountScale &&Math.abs(currentX-startX) <= 33){
                        continue;
                    }


                    if(i==startMargin ||i==totalMargin){
                        if(i<=mCountScale){
                            setRulerColor(paint, mDiscolorRulerYellow);
                        }else {
                            setRulerColor(paint, mVertexColor);
                        }
                        canvas.drawCircle(startX, startY, 7.0f, paint);
                    }
                    else if(i<mCountScale){
                        // In horizontal mode inner dots before the marker are highlighted and
                        // those after it use the scale color, both with a 2 px radius and no extra
                        // ring-distance test.
                        setRulerColor(paint, mDiscolorRulerYellow);


                        canvas.drawCircle(startX, startY, 2f, paint);
                    }else if(i>mCountScale){
                        setRulerColor(paint, mDiscolorRulerScaleColor);
                        canvas.drawCircle(startX, startY, 2f, paint);
                    }
                }

            }

            // The marker is a stroked ring of the ring-radius dimension with a filled 7 px center.
            // It is drawn after each unit's dots, so the last drawing lies above every dot.
            // Copying the paint keeps mPaint in fill style.
            Paint borderPaint = new Paint(paint);
            borderPaint.setStyle(Paint.Style.STROKE);
            setRulerColor(borderPaint, mDiscolorCircleColor);
            canvas.drawCircle(currentX, currentY,
                getResources().getDimensionPixelSize(R.dimen.fixed_ruler_circle_radius), borderPaint);
            setRulerColor(paint, mDiscolorCircleCenterColor);
            canvas.drawCircle(currentX, currentY, 7.0f, paint);
        }
    }

    private Rect getTextBounds(String s, Paint paint) {
        // A fresh Rect holds the string's pixel bounds at the paint's current text size.
        Rect bounds = new Rect();
        paint.getTextBounds(s, 0, s.length(), bounds);
        return bounds;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // A disabled ruler still claims the gesture but does nothing with it.
        if (mDisableRuler) {
            return true;
        }
        if (!mCanEventBeHandled){
            return mCanEventBeHandled;
        }

        // Only single-pointer events are handled; any other pointer count, or an action other than
        // down, up, cancel or move, returns false.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    return onDown(event);
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    return onUp(event);
                }
                case MotionEvent.ACTION_MOVE: {

                    return onScroll(event);
                }
            }
        }
        return false;
    }

    private void endOnTouch() {
        // Ends the gesture for both listeners, and clearing the moving flag lets the next down be
        // accepted.
        if (mOnZoomChangedListener != null) {
            mOnZoomChangedListener.onZoomEnd();
        }

        if (mScrollListener != null) {
            mScrollListener.onScrollEnd();
        }
        mIsTouchMoving = false;
    }

    public void smoothScrollBy(final int distanceX, final int distanceY) {
        // Starts an animation from the current final position, after which the Scroller's final
        // equals the old final plus the distance. onDraw reads that at once, so the index jumps to
        // the target while the animation only keeps redraws going.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), distanceX, distanceY);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec's mode decides the length along the axis in both orientations.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        mTextMarginStart = getContext().getResources().getDimensionPixelOffset(
                R.dimen.zoom_text_padding_start);

        if (mUnitBuilderList != null
                && mUnitBuilderList.size() > 0) {
            UnitBuilder unit = mUnitBuilderList.get(0);
            // Spacing is recomputed with the same rule as updateUnits, so the length uses the
            // first unit's margin.
            mScaleSpacing = unit.getScaleMargin();
        } else {
            mScaleSpacing = getResources().getDimensionPixelSize(R.dimen.scale_spacing);
        }

        // Natural length is four text margins plus all scales; e.g. margin 10, spacing 20 and 30
        // scales give 40 + 600 = 640 px. An EXACTLY height spec replaces it with the spec size.
        int measureSpace = 4 * mTextMarginStart + mScaleSpacing
                * getTotalScales();
        if (mode == MeasureSpec.EXACTLY) {
            measureSpace = size;
        }
        if (mIsVertical) {
            // The cross-axis size is taken straight from the other spec's size, whatever its mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    measureSpace);
        } else {
            setMeasuredDimension(measureSpace,
                    MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller animates, a redraw is requested only if a zoom listener exists and
        // reports zoom enabled.
        if (mScroller.computeScrollOffset()) {
            if(mOnZoomChangedListener!=null&&mOnZoomChangedListener.isZoomEnable()){
                invalidate();
            }
        }
    }

    public void setOrientation(int orientation) {
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mScrollListener = onScrollListener;
    }

    public void setOnZoomChangedListener(
            PreviewOverlay.OnZoomChangedListener onZoomChangedListener) {
        this.mOnZoomChangedListener = onZoomChangedListener;
    }

    private int getScaleDigit(float precision) {
        // Counts the decimal digits of the precision by shifting one digit left per loop until no
        // fraction remains; e.g. 0.25 becomes 2.5 (count 1), then 5.0 (count 2), returning 2,
        // while 1.0 returns 0.
        int cnt = 0;
        int trans = (int) Math.floor(precision);
        while (precision - trans > 0) {
            precision = precision * 10f - trans * 10;
            trans = (int) Math.floor(precision);
            cnt++;
        }
        return cnt;
    }

    /**
     * 由刻度数得到实际值
     */
    private float trans2Value(final int scale) {
        // With no units the value is 0; for an index beyond every unit the loop finishes and the
        // last unit's minimum is returned.
        if (mUnitBuilderList == null) {
            return 0f;
        }
        float result = 0f;

        int totalCount = 0;

        int startScale = 0;
        // 几种单位的刻度有重合的
        for (UnitBuilder unit : mUnitBuilderList) {
            // The first unit whose range holds the index answers, so a shared boundary index
            // belongs to the earlier unit.
            result = unit.getMinValue();
            totalCount += unit.getScaleCount() * unit.getCount();

            // Value span of one major tick; e.g. min 1, max 2 and count 2 give 0.5.
            final float scaleUnit = (unit.getMaxValue() - unit.getMinValue())
                    / unit.getCount();

            for (int i = startScale; i <= totalCount ; i++) {
                if (scale == i) {
                    // index是精确刻度数，
                    int index = mIsVertical?(unit.getCount()-1-(i - startScale) / unit.getScaleCount()):(i - startScale) / unit.getScaleCount();
                    // moreSteds是一个大刻度内的精度步数
                    int moreSteds = Math.round(scaleUnit / unit.getPrecision());
                    // 模糊刻度数
                    int blurScale = i - startScale;
                    // index是精确刻度数，blurScale（模糊刻度数）是为了保证精度高时低倍数数据的准确性
                    int count = mIsVertical?(moreSteds - (int) Math.ceil(1.0f * moreSteds
                            / unit.getScaleCount() * (blurScale % unit.getScaleCount()))):
                            (int) Math.ceil(1.0f * moreSteds
                            / unit.getScaleCount() * (blurScale % unit.getScaleCount()));
                    // Worked example with min 1, max 2, count 2, scaleCount 5, precision 0.1 and
                    // offset 7: scaleUnit 0.5 and moreSteds 5. Horizontally, index 1 and count
                    // ceil(1 × 2) = 2 give 1.7. Vertically, index 0 and count 5 − 2 = 3 give 1.3,
                    // so vertical mode mirrors the unit.
                    result = unit.getMinValue() + (index * scaleUnit + count
                            * unit.getPrecision());

                    // Rounds half-up to the precision's number of decimals to remove float noise
                    // from the sum; BigDecimal built from a float takes its exact binary value
                    // first.
                    result = new BigDecimal(result).setScale(
                            getScaleDigit(unit.getPrecision()),
                            RoundingMode.HALF_UP).floatValue();
                    if (result < unit.getMinValue()) {
                        result = unit.getMinValue();
                    } else if (result > unit.getMaxValue()) {
                        result = unit.getMaxValue();
                    }
                    // End points are forced to the exact limits: the first index gives min
                    // (horizontal) or max (vertical), and the last index gives the other.
                    if (i == totalCount) {
                        result = mIsVertical ?unit.getMinValue() : unit.getMaxValue();
                    } else if (i == startScale) {
                        result = mIsVertical ? unit.getMaxValue(): unit.getMinValue();
                    }
                    return result;
                }
            }
            startScale = totalCount;
        }
        return result;
    }

    /**
     * 由实际值得到刻度数
     */
    private int trans2Scale(final float value) {
        if (mUnitBuilderList == null) {
            return 0;
        }
        int result = 0;
        // Carried across units, so the best match so far is kept.
        float minDiff = Float.MAX_VALUE;

        int totalCount = 0;

        int startScale = 0;
        // 几种单位的刻度有重合的
        for (UnitBuilder unit : mUnitBuilderList) {

            // totalCount表示截至到当前单位，最后的刻度数
            totalCount += unit.getScaleCount() * unit.getCount();

            // scaleUnit表示当前单位的大刻度的单位
            final float scaleUnit = (unit.getMaxValue() - unit.getMinValue())
                    / unit.getCount();

            // 给定值在单位范围内 开始找最接近的
            if (value >= unit.getMinValue() && value <= unit.getMaxValue()) {
                // Walks the indices of a unit whose range holds the value, computing each index's
                // value as trans2Value does but without rounding or end-point overrides; the <=
                // lets ties go to the later index.
                for (int i = startScale; i <= totalCount ; i++) {


                    // index是精确刻度数，
                    int index = mIsVertical?(unit.getCount()-1-(i - startScale) / unit.getScaleCount()):(i - startScale) / unit.getScaleCount();
                    // moreSteds是一个大刻度内的精度步数
                    int moreSteds = Math.round(scaleUnit / unit.getPrecision());
                    // 模糊刻度数
                    int blurScale = i - startScale;
                    // index是精确刻度数，blurScale（模糊刻度数）是为了保证精度高时低倍数数据的准确性
                    int count = mIsVertical?(moreSteds - (int) Math.ceil(1.0f * moreSteds
                            / unit.getScaleCount() * (blurScale % unit.getScaleCount()))):
                            (int) Math.ceil(1.0f * moreSteds
                            / unit.getScaleCount() * (blurScale % unit.getScaleCount()));

                    float currentValue = unit.getMinValue() + (index * scaleUnit + count
                            * unit.getPrecision());

                    if (currentValue < unit.getMinValue()) {
                        currentValue = unit.getMinValue();
                    } else if (currentValue > unit.getMaxValue()) {
                        currentValue = unit.getMaxValue();
                    }
                    // As soon as the gap grows, the search stops for good and returns the best
                    // index, relying on values changing monotonically within a unit. E.g. 1.7 in
                    // the example unit matches offset 7 horizontally and stops at offset 8.
                    float diff = value - currentValue;
                    if (Math.abs(diff) <= minDiff) {
                        minDiff = Math.abs(diff);
                        result = i;
                    } else {
                        return result;
                    }
                }
            }
            startScale = totalCount;
        }
        return result;
    }

    public void setCurrentValue(final float value, boolean notifyChange) {
        // The value is not reported here; onDraw reports it after the posted redraw if
        // notifyChange is true. E.g. index 7 with spacing 20 sets the final offset to 140.
        mCountScale = trans2Scale(value);
        int scrollValue = mCountScale * mScaleSpacing;
        if (mIsVertical) {
            mScroller.setFinalY(scrollValue);
        } else {
            mScroller.setFinalX(scrollValue);
        }
        mNotifyChange = notifyChange;
        postInvalidate();
    }

    public float getCurrentValue() {
        // Derived from the index of the last draw or setCurrentValue, so it is the rounded value
        // of the nearest dot.
        return trans2Value(mCountScale);
    }

    public boolean onDown(MotionEvent e) {
        // A second down during a gesture is refused until endOnTouch clears the flag.
        if(mIsTouchMoving){
            return false;
        }
        mIsTouchMoving = true;
        // Stopping a running animation leaves the position at its final value, so the ruler stays
        // put when the finger lands.
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        mScrollLastPos = (int) (mIsVertical ? e.getY() : e.getX());

        if (mOnZoomChangedListener != null) {
            mOnZoomChangedListener.onZoomStart();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStart();
        }
        return true;
    }

    public boolean onScroll(MotionEvent e) {
        int screenPos = (int) (mIsVertical ? e.getY() : e.getX());

        long currentMillis = SystemClock.uptimeMillis();

        // Moves are sampled at most once per 100 ms. Skipped events still return true, and because
        // mScrollLastPos is not updated, the next accepted move includes their distance.
        if (currentMillis > delayZoomCallUntilMillis) {
            // The offset shifts by the negated distance, so a finger moving 30 px toward larger
            // coordinates raises the offset by 30 px, 1.5 dots at spacing 20.
            final int distance = mScrollLastPos - screenPos;
            mNotifyChange = true;

            // Once the index has been falling and is at or below 0, moves that keep lowering it
            // are dropped; the mirror case stops moves past the last index while it has been
            // rising. onDraw's clamping also keeps the offset in range.
            if (mCountScale - mTempScale < 0) {
                if (mCountScale <= 0 && distance >= 0) {
                    return true;
                }
            } else if (mCountScale - mTempScale > 0) {
                if (mCountScale >= getTotalScales() && distance <= 0) {
                    return true;
                }
            }


            if (mIsVertical) {
                smoothScrollBy(0, -distance);
            } else {
                smoothScrollBy(-distance, 0);
            }

            // The last position and mTempScale change only for accepted moves, so the next
            // distance and direction check are measured from this sample.
            mScrollLastPos = screenPos;
            postInvalidate();
            mTempScale = mCountScale;

            delayZoomCallUntilMillis = currentMillis + ZOOM_MINIMUM_WAIT_MILLIS;
            mHasMoved = true;

        }
        return true;
    }

    public boolean onUp(MotionEvent e) {
        if (mHasMoved) {
            mHasMoved = false;
        }
        // The gesture end is reported for both up and cancel.
        endOnTouch();
        return true;
    }

    /**
     * Receives gesture start and end from touch handling and, while notification is on, the
     * current value on every draw.
     */
    public interface OnScrollListener {
        void onScrollStart();

        void onScrollEnd();

        void onScaleScroll(float value);
    }

    /**
     * One ruler segment from minValue to maxValue, split into count major ticks of scaleCount dots
     * each, so it spans scaleCount × count indices. precision sets the value step and decimal
     * places, and texts and textIndexes give the labels and the major tick each one sits on.
     * scaleMargin is the dot spacing, read only from the first unit.
     */
    public static class UnitBuilder {
        private List<Integer> mTextIndexes;
        private List<String> mTexts;
        private float mMinValue;
        private float mMaxValue;
        private int mScaleCount;
        private int mCount;
        private float mPrecision;
        private int mScaleMargin;

        public UnitBuilder textIndexes(List<Integer> textIndexes) {
            mTextIndexes = textIndexes;
            return this;
        }

        public UnitBuilder texts(List<String> texts) {
            mTexts = texts;
            return this;
        }

        public UnitBuilder minValue(final float minValue) {
            mMinValue = minValue;
            return this;
        }

        public UnitBuilder maxValue(final float value) {
            mMaxValue = value;
            return this;
        }

        public UnitBuilder scaleCount(final int count) {
            mScaleCount = count;
            return this;
        }

        public UnitBuilder count(final int count) {
            mCount = count;
            return this;
        }

        public UnitBuilder precision(final float precision) {
            mPrecision = precision;
            return this;
        }

        public UnitBuilder scaleMargin(int margin) {
            mScaleMargin = margin;
            return this;
        }

        public List<Integer> getTextIndexes() {
            return mTextIndexes;
        }

        public List<String> getTexts() {
            return mTexts;
        }

        public float getMinValue() {
            return mMinValue;
        }

        public float getMaxValue() {
            return mMaxValue;
        }

        public int getScaleCount() {
            return mScaleCount;
        }

        public int getCount() {
            return mCount;
        }

        public float getPrecision() {
            return mPrecision;
        }

        public int getScaleMargin() {
            return mScaleMargin;
        }
    }

    public void setStyle(boolean isDarkModel) {
        // Switches the end-dot, scale, disabled and marker colors between the dark and light
        // palettes; the highlight and text colors stay as set.
        if (isDarkModel) {
            mVertexColor = getResources().getColor(R.color.discolor_ruler_scale_vertex_dark_black, null);
            mDiscolorRulerScaleColor = getResources().getColor(R.color.discolor_ruler_scale_vertex_dark_black, null);
            mDisableColor = getResources().getColor(R.color.ruler_color_dark_disable, null);
            mDiscolorCircleColor = getResources()
                    .getColor(R.color.discolor_ruler_scale_vertex_dark_black, null);
            mDiscolorCircleCenterColor = getResources()
                    .getColor(R.color.discolor_ruler_scale_vertex_dark_black, null);
        } else {
            mVertexColor = getResources().getColor(R.color.discolor_ruler_scale_vertex_color, null);
            mDiscolorRulerScaleColor = getResources().getColor(R.color.discolor_ruler_scale_color, null);
            mDisableColor = getResources().getColor(R.color.ruler_color_white_disable, null);
            mDiscolorCircleColor = getResources()
                    .getColor(R.color.discolor_ruler_scale_vertex_color, null);
            mDiscolorCircleCenterColor = getResources()
                    .getColor(R.color.discolor_ruler_scale_vertex_color, null);
        }
        postInvalidate();
    }

    public void setDisableRuler(boolean disable, boolean disableColor) {
        mDisableRuler = disable;
        // The disabled color applies only while the ruler is disabled; enabling always drops it.
        if (mDisableRuler) {
            mUseDisableColor = disableColor;
        } else {
            mUseDisableColor = false;
        }
        postInvalidate();
    }

    public void disableTouchEvent() {
        // After this call touch events are declined; nothing here re-enables them.
        mCanEventBeHandled = false;
    }
}
