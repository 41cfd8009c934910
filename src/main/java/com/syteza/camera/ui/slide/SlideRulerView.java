/*
 * Draws a scrollable ruler of long and short ticks, with optional icons in a band beside the long
 * ticks, and reports which value sits at the centre of the visible span. updateRulerView turns a
 * RulerBean into an index range, a per-value spacing and a starting index, then setCurScale aims
 * the shared Scroller at that index. Touch moves and scrollToScale add pixel deltas to the
 * Scroller's target, and computeScroll copies its animated position into the view scroll. Each
 * onDraw paints every tick and then onDrawPointer turns the target back into the centred value for
 * the OnScrollListener. In vertical mode the view is rotated 180 degrees and touch and scroll use
 * the y axis in place of x.
 */
package com.syteza.camera.ui.slide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;

/**
 * Tick positions are kept as indexes from 0 to mMax - mMin; index i is drawn at i * mScaleMargin
 * and stands for the value mMin + i.
 */
public class SlideRulerView extends View {
    private static final Log.Tag TAG = new Log.Tag("SlideRulerView");
    /**
     * Divisor that sets mRulerScale: a span of 160 values gives a scale of 2, so only every second
     * value gets a tick.
     */
    private static final int MAX_COUNTERS = 80; // 普通模式下一眼能看到的最大刻度值

    /**
     * Holds the scroll target in pixels; its final X (or final Y when vertical) is read on every
     * draw to find the centred value.
     */
    protected Scroller mScroller;

    /**
     * 相邻最小刻度之间的距离
     */
    protected float mScaleMargin;
    /**
     * Length in pixels of the view along the scroll axis, from the last measure; half of it
     * divided by mScaleMargin is the number of ticks on each side of the centre.
     */
    protected int mScaleScrollViewRange;
    /**
     * When true, the next onDrawPointer re-applies the scroller target for mCurrentRulerValue and
     * returns without calling the listener.
     */
    private boolean mInit = true;
    /**
     * An index rather than a value; Integer.MIN_VALUE means no RulerBean has been applied, so
     * drawing leaves the scroller alone.
     */
    private int mCurrentRulerValue = Integer.MIN_VALUE;
    /**
     * Only indexes divisible by this get a line, and mScaleMargin is divided by it so drawn ticks
     * stay mDisplayScaleMargin apart.
     */
    private int mRulerScale = 1;  //每个可见刻度代表的数值个数

    /**
     * 刻度值,与显示的png序号不同
     */
    protected int mCountScale;
    /**
     * Value centred when the scroller target is 0, that is mMin plus the half-span tick count;
     * ACTION_UP measures its snap target from it.
     */
    protected int mMidCountScale;
    /**
     * Last touch position, already swapped in vertical mode so X always follows the scroll axis.
     */
    protected int mScrollLastX;
    protected int mScrollLastY;
    /**
     * Centred value seen at the previous move, compared with mCountScale to tell which way the
     * ruler last moved when guarding the ends.
     */
    protected float mTempScale;
    /**
     * Divisor that turns the centred value into the reported number: 1 for normal and mixed
     * rulers, the group size for area rulers.
     */
    private int mAreaScale = 1;
    private RulerBean.TYPE mType = RulerBean.TYPE.NORMAL_RULER;
    /**
     * Colour 50 is for short ticks; 30, 20 and 10 fade ticks two, one and zero ticks from either
     * visible end.
     */
    private int mWhiteColor50;
    private int mWhiteColor30;
    private int mWhiteColor20;
    private int mWhiteColor10;
    private boolean mDisableRuler;
    private int mDisableColor;
    private boolean mUseDisableColor;
    private boolean mIsSlideVertical; //在android布局中是否是竖直方式滑动
    private boolean mSlideTopStyle;   //是否使用滑杆在顶部样式
    private boolean mIsDark; //是否显示的是黑色方式
    /**
     * Icon size used to centre each drawable inside its group area.
     */
    private Size mDrawableSize;
    // 标尺总共需要多少个刻度
    private int mTotalCounter;
    private int mMixAreaCounters;     //供 MIX_RULER 使用, 灵敏模式的显示的组数
    private int mMixAreaCounterRange; //供 MIX_RULER 使用, 灵敏模式下原始距离
    private int mMixAreaBigCounter; //供 MIX_RULER 使用,灵敏模式下一组内大刻度之间的个数
    /**
     * Icons indexed by long-tick group number; a group with no matching entry gets no icon.
     */
    private Drawable[] mDrawables;
    protected int mRectWidth;
    protected int mRectHeight;
    /**
     * Depth of the band at the bottom (or side when vertical) that holds icons and the zero dot;
     * ticks start at its inner edge.
     */
    protected int mPaddingBottom;
    /**
     * For area and mixed rulers mMin is moved below the bean's min to make room for extra indexes.
     */
    protected int mMin;
    protected int mMax;
    /**
     * First value of a mixed ruler's normal area, the bean's min; centred values below it are in
     * the sensitive area.
     */
    private int mMixNormalMin;
    /**
     * Colour of long ticks and of the zero dot.
     */
    private int mColor;
    /**
     * Spacing in pixels between drawn ticks, from the scale_view_margin attribute; mScaleMargin is
     * this divided by mRulerScale.
     */
    protected float mDisplayScaleMargin;
    /**
     * Set by ACTION_DOWN and cleared by ACTION_UP and setDisableRuler; a move without it only
     * records its position.
     */
    private boolean mScrollDown = false;
    private Context mContext;
    protected int mScaleLongHeight;
    protected int mScaleHeight;

    /**
     * 根据刻度与可见区域边缘的距离返回渐隐的颜色
     *
     * @param result      刻度值
     * @param mScrollView 可见区域一半所含的刻度数
     * @param finalX      正在显示的刻度区域起始点
     * @return 颜色值, 不在边缘时为 -1
     */
    private int getEdgeColor(int result, int mScrollView, int finalX) {
        int whiteColor;
        // With one value per tick, indexes finalX and finalX + 2 * mScrollView are the visible
        // ends; finalX 10 and mScrollView 20 give colour 10 at 10 and 50, colour 20 at 11 and 49,
        // and colour 30 at 12 and 48.
        if (mRulerScale == 1) {
            if (finalX == result || finalX + mScrollView * 2 == result) {

                whiteColor = mWhiteColor10;
            } else if (finalX + 1 == result || finalX + mScrollView * 2 - 1 == result) {
                whiteColor = mWhiteColor20;

            } else if (finalX + 2 == result || finalX + mScrollView * 2 - 2 == result) {
                whiteColor = mWhiteColor30;

            } else {
                // -1 tells the caller to keep the tick's normal colour.
                whiteColor = -1;
            }
        } else {
            // With thinned ticks an exact index can miss the ends, so distances are used instead:
            // within mRulerScale of the left end or within 1.5 times it of the right end, stepping
            // inward by one drawn tick per shade.
            if (Math.abs(finalX - result) < mRulerScale || (Math.abs(finalX + mScrollView * 2 - result) < mRulerScale * 1.5)) {
                whiteColor = mWhiteColor10;

            } else if ((Math.abs(finalX + mRulerScale - result) < mRulerScale) || (Math.abs(finalX + mScrollView * 2 - mRulerScale - result) < mRulerScale * 1.5)) {
                whiteColor = mWhiteColor20;

            } else if (Math.abs(finalX + mRulerScale * 2 - result) < mRulerScale || (Math.abs(finalX + mScrollView * 2 - mRulerScale * 2 - result) < mRulerScale * 1.5)) {

                whiteColor = mWhiteColor30;
            } else {
                whiteColor = -1;
            }
        }
        return whiteColor;
    }

    /**
     * Every tick colour passes through here, so the disabled colour overrides both the fade and
     * the normal colours while it is in use.
     */
    private void setRulerColor(int whiteColor) {
        paint.setColor(mUseDisableColor ? mDisableColor : whiteColor);
    }

    /**
     * Every constructor funnels into init; paint, declared at the end of the class, is already set
     * then because field initialisers run right after the super constructor returns.
     */
    public SlideRulerView(Context context) {
        super(context);
        init(null, context);
    }


    public SlideRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public SlideRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    public SlideRulerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, context);
    }

    /**
     * Only vertical drawing reads this: ticks then grow from the far side of the view and icons
     * and the zero dot move to the band there.
     */
    public void setTopSytle(boolean topStyle) {
        mSlideTopStyle = topStyle;
        this.postInvalidate();
    }

    /**
     * Attribute defaults are raw pixel counts. The Scroller, colours and paint must be ready
     * before the first draw; initVar runs while mMin and mMax are still 0, so the ruler width it
     * sets is 0.
     */
    protected void init(AttributeSet attrs, Context context) {
        mContext = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlideRulerView);
        mDisplayScaleMargin = a.getDimensionPixelSize(R.styleable.SlideRulerView_scale_view_margin, 18); //刻度之间的相隔距离
        mScaleLongHeight = a.getDimensionPixelOffset(R.styleable.SlideRulerView_scale_view_long_height, 24); //刻度每大刻度的高度
        mScaleHeight = a.getDimensionPixelOffset(R.styleable.SlideRulerView_scale_view_height, 24);  //刻度每个小刻度的高度
        int drawableWidth = a.getDimensionPixelOffset(R.styleable.SlideRulerView_scale_icon_width, 32); //图标icon的宽度
        int drawableHeight = a.getDimensionPixelOffset(R.styleable.SlideRulerView_scale_icon_height, 32); //图标icon的高度
        mIsDark = a.getBoolean(R.styleable.SlideRulerView_scale_ruler_dark, false); //是否使用暗色色调
        mIsSlideVertical = a.getBoolean(R.styleable.SlideRulerView_scale_vertical, false); //是否竖方式滑动
        mPaddingBottom = a.getDimensionPixelOffset(R.styleable.SlideRulerView_scale_padding_bottom, 39); //刻度距离view底部的的距离
        a.recycle();

        mScroller = new Scroller(getContext());
        // Starts as one value per drawn tick until updateRulerView sets a scale.
        mScaleMargin = mDisplayScaleMargin;
        mDrawableSize = new Size(drawableWidth, drawableHeight);
        initColor();
        initVar();
        initPaint();
        // The 180 degree turn mirrors all drawing, which is why vertical icons are rotated by 180
        // - mOrientation.
        if (mIsSlideVertical) {
            setRotation(180);
        }
    }

    private void initColor() {
        //根据黑白模式的设置 得到相应的颜色设置
        if (mIsDark) {
            mColor = mContext.getResources().getColor(R.color.ruler_color_dark_80, null);
            mWhiteColor50 = mContext.getResources().getColor(R.color.ruler_color_dark_50, null);
            mWhiteColor30 = mContext.getResources().getColor(R.color.ruler_color_dark_30, null);
            mWhiteColor20 = mContext.getResources().getColor(R.color.ruler_color_dark_20, null);
            mWhiteColor10 = mContext.getResources().getColor(R.color.ruler_color_dark_10, null);

            mDisableColor = mContext.getResources().getColor(R.color.ruler_color_dark_disable, null);

        } else {
            mColor = mContext.getResources().getColor(R.color.ruler_color_white_80, null);
            mWhiteColor50 = mContext.getResources().getColor(R.color.ruler_color_white_50, null);
            mWhiteColor30 = mContext.getResources().getColor(R.color.ruler_color_white_30, null);
            mWhiteColor20 = mContext.getResources().getColor(R.color.ruler_color_white_20, null);
            mWhiteColor10 = mContext.getResources().getColor(R.color.ruler_color_white_10, null);

            mDisableColor = mContext.getResources().getColor(R.color.ruler_color_white_disable, null);

        }
    }

    /**
     * @param dark 是否使用深色模式
     */
    public void setStyle(boolean dark) {
        // Only reloads the colours; they appear at the next draw.
        mIsDark = dark;
        initColor();
    }

    /**
     * 设置 刻度尺 是否可以滑动
     *
     * @param disable  是否禁用刻度尺
     * @param disabled 【若disable为true】是否使用灰色模式
     */
    public void setDisableRuler(boolean disable, boolean disabled) {
        // Disabling swallows all touches and stops any running animation; the grey colour, which
        // also silences the listener, applies only when both flags are true. Clearing mScrollDown
        // makes the first move after re-enabling wait for a fresh touch-down.
        mDisableRuler = disable;
        mScrollDown = false;
        if (mDisableRuler) {
            mUseDisableColor = disabled;
            if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        } else {
            mUseDisableColor = false;
        }
        this.postInvalidate();
    }

    /**
     * One Paint is shared by all drawing; its colour is reset before each tick and before the zero
     * dot.
     */
    protected void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setStrokeWidth(3.0f);
    }

    /**
     * Ticks are painted first, then onDrawPointer computes the centred value, so the listener is
     * called once per frame, including each frame of a scroll animation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        onDrawScale(canvas, paint);
        onDrawPointer();
        super.onDraw(canvas);
    }

    /**
     * Sizes the view to the index range times the spacing along the scroll axis and the
     * slide_ruler_height dimension across it; vertical mode swaps width and height.
     */
    protected void initVar() {
        mRectWidth = (int) ((mMax - mMin) * mScaleMargin);//类似int[]数组长度MaxX-minX
        mRectHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.slide_ruler_height); //重新获取view的高度
        if (mIsSlideVertical) { //如果是竖方式滑动
            setLayoutParams(new ViewGroup.MarginLayoutParams(mRectHeight, mRectWidth));
        } else {
            setLayoutParams(new ViewGroup.MarginLayoutParams(mRectWidth, mRectHeight));
        }

    }

    /**
     * The cross-axis size is capped at mRectHeight. In vertical mode the width slot gets that cap
     * and the height comes from the parent, so the measured height is the scroll length.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeightSpec = MeasureSpec.makeMeasureSpec(mRectHeight, MeasureSpec.AT_MOST);
        if (mIsSlideVertical) {
            super.onMeasure(mHeightSpec, heightMeasureSpec);
            mScaleScrollViewRange = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, mHeightSpec);
            mScaleScrollViewRange = getMeasuredWidth();
        }

        // Both give the value centred at scroll 0: 720 px at 18 px spacing is 20 ticks per side,
        // so with mMin -10 the value is 10.
        mTempScale = mMin + mScaleScrollViewRange / mScaleMargin / 2;
        mMidCountScale = mMin + (int) (mScaleScrollViewRange / mScaleMargin / 2);
    }

    /**
     * Draws every index from 0 to mMax - mMin in content coordinates; the view scroll set in
     * computeScroll decides which part shows.
     */
    protected void onDrawScale(Canvas canvas, Paint paint) {
        int mScrollView = (int) (mScaleScrollViewRange / mScaleMargin / 2);
        // The scroller target in whole ticks is the index at the left (or top) edge, so the
        // centred value is that plus the half span plus mMin.
        int finalX = (int) Math.rint((double) (mIsSlideVertical ? mScroller.getFinalY() : mScroller.getFinalX()) / mScaleMargin);
        mCountScale = finalX + mScrollView + mMin;
        for (int i = 0; i <= mMax - mMin; i++) {
            int res = -1;
            int scaleType; //scaleType == 0 是短刻度  scaleType == 1 是长刻度  scaleType == -1 是无刻度
            int bigCounter;
            if (mType == RulerBean.TYPE.MIX_RULER) {
                // In a mixed ruler this equals mMixAreaCounterRange, the number of sensitive
                // indexes, and is a multiple of mRulerScale, so the tick tests in both areas
                // agree.
                int dividerBigCounter = mMixNormalMin - mMin;
                bigCounter = mMixAreaBigCounter;
                //比较是否在通常区域还是灵敏区域
                if (i < dividerBigCounter) {
                    //灵敏区域
                    if (i % (bigCounter * mRulerScale) == 0) {
                        scaleType = 1;
                        int color = getEdgeColor(i, mScrollView, finalX);
                        if (color > 0) {
                            setRulerColor(color);
                        } else {
                            setRulerColor(this.mColor);
                        }
                        res = i / (mMixAreaBigCounter * mRulerScale);
                    } else if (i % mRulerScale == 0) {
                        scaleType = 0;
                        int color = getEdgeColor(i, mScrollView, finalX);
                        if (color > 0) {
                            setRulerColor(color);
                        } else {
                            setRulerColor(this.mWhiteColor50);
                        }
                    } else {
                        scaleType = -1;
                    }

                } else {
                    //正常区域
                    if ((i - dividerBigCounter) % (mBigCounter * mRulerScale) == 0) {
                        scaleType = 1;
                        int color = getEdgeColor(i, mScrollView, finalX);
                        if (color > 0) {
                            setRulerColor(color);
                        } else {
                            setRulerColor(this.mColor);
                        }
                        res = i / (mMixAreaBigCounter * mRulerScale);

                    } else if ((i - dividerBigCounter) % mRulerScale == 0) {
                        scaleType = 0;
                        int color = getEdgeColor(i, mScrollView, finalX);
                        if (color > 0) {
                            setRulerColor(color);
                        } else {
                            setRulerColor(this.mWhiteColor50);
                        }
                    } else {
                        scaleType = -1;
                    }
                }
            } else {
                bigCounter = mBigCounter;
                // With mBigCounter 8 and mRulerScale 2, long ticks fall at 0, 16 and 32 with icons
                // 0, 1 and 2, short ticks at other even indexes, and nothing at odd ones.
                if (i % (bigCounter * mRulerScale) == 0) {
                    scaleType = 1;
                    int color = getEdgeColor(i, mScrollView, finalX);
                    if (color > 0) {
                        setRulerColor(color);
                    } else {
                        setRulerColor(this.mColor);
                    }
                    res = i / (mBigCounter * mRulerScale);
                } else if (i % mRulerScale == 0) {
                    scaleType = 0;
                    int color = getEdgeColor(i, mScrollView, finalX);
                    if (color > 0) {
                        setRulerColor(color);
                    } else {
                        setRulerColor(this.mWhiteColor50);
                    }
                } else {
                    scaleType = -1;
                }
            }

            // Only indexes that land on a drawn tick get a line, an icon or the zero dot.
            if (i % mRulerScale == 0) {

                int scaleHeight;
                if (scaleType != -1) {
                    if (scaleType == 1) {
                        scaleHeight = mScaleLongHeight;
                    } else {
                        scaleHeight = mScaleHeight;
                    }

                    // Horizontal ticks rise from mPaddingBottom above the bottom edge; vertical
                    // ticks run across the view from the band edge, on the far side when the top
                    // style is on.
                    if (mIsSlideVertical) {
                        if (mSlideTopStyle) {
                            canvas.drawLine(mRectHeight - mPaddingBottom, i * mScaleMargin, mRectHeight - scaleHeight - mPaddingBottom, i * mScaleMargin, paint);
                        } else {
                            canvas.drawLine(mPaddingBottom, i * mScaleMargin, mPaddingBottom + scaleHeight, i * mScaleMargin, paint);
                        }
                    } else {
                        canvas.drawLine(i * mScaleMargin, mRectHeight - mPaddingBottom, i * mScaleMargin, mRectHeight - scaleHeight - mPaddingBottom, paint);
                    }
                }
                canvas.save();
                RectF rectF;
                // An icon is drawn only for a long tick whose group number has a drawable.
                if (mDrawables != null && res >= 0 && mDrawables.length > res) {

                    if (mIsSlideVertical) {
                        if (mSlideTopStyle) {
                            // The icon area spans from this long tick to the next one, across the
                            // padding band.
                            rectF = new RectF(mRectHeight - mPaddingBottom, (int) (i * mScaleMargin),
                                    mRectHeight, (int) (i * mScaleMargin + mRulerScale * bigCounter * mScaleMargin));
                        } else {
                            rectF = new RectF(0, (int) (i * mScaleMargin), mPaddingBottom, (int) (i * mScaleMargin + mRulerScale * bigCounter * mScaleMargin));
                        }
                        // The insets centre an icon of mDrawableSize in the area; a 144 px group
                        // and a 32 px icon leave 56 px on each side.
                        mDrawables[res].setBounds((int) rectF.left + (int) ((rectF.width() - mDrawableSize.getWidth()) / 2),
                                (int) rectF.top + (int) ((rectF.height() - mDrawableSize.getHeight()) / 2),
                                (int) rectF.right - (int) ((rectF.width() - mDrawableSize.getWidth()) / 2),
                                (int) rectF.bottom - (int) ((rectF.height() - mDrawableSize.getHeight()) / 2));
                        // Counter-rotates about the area centre so the icon stays upright; the
                        // extra 180 undoes the view's own rotation.
                        canvas.rotate(180 - mOrientation, rectF.centerX(), rectF.centerY());
                    } else {
                        rectF = new RectF((int) (i * mScaleMargin), mRectHeight - mPaddingBottom,
                                (int) (i * mScaleMargin + mRulerScale * bigCounter * mScaleMargin), mRectHeight);
                        // Horizontal icons are centred across the group but sit on the bottom edge
                        // rather than being centred vertically.
                        mDrawables[res].setBounds((int) rectF.left + (int) ((rectF.width() - mDrawableSize.getWidth()) / 2),
                                (int) rectF.top + (int) ((rectF.height() - mDrawableSize.getHeight())),
                                (int) rectF.right - (int) ((rectF.width() - mDrawableSize.getWidth()) / 2),
                                (int) rectF.bottom);
                        canvas.rotate(-mOrientation, rectF.centerX(), rectF.centerY());
                    }
                    mDrawables[res].draw(canvas);
                    canvas.restore();

                }


                // mZeroPosition is the index of value 0, so mMin -3 puts it at index 3; a dot of
                // radius 6 is drawn 15 px into the padding band there.
                if (mZeroPosition > 0 && i == mZeroPosition) {
                    paint.setColor(mColor);

                    if (mIsSlideVertical) {
                        if (mSlideTopStyle) {
                            canvas.drawCircle(mRectHeight - mPaddingBottom + 15, i * mScaleMargin, 6, paint);
                        } else {
                            canvas.drawCircle(mPaddingBottom - 15, i * mScaleMargin, 6, paint);
                        }

                    } else {
                        canvas.drawCircle(i * mScaleMargin, mRectHeight - mPaddingBottom + 15, 6, paint);
                    }
                }


            }
        }

    }

    /**
     * After setCurScale the first call only aims the scroller, targeting (index - half span) *
     * spacing so mCurrentRulerValue lands at the centre, and skips that frame's callback.
     */
    protected void onDrawPointer() {
        int mScrollView = (int) (mScaleScrollViewRange / mScaleMargin / 2);


        if (mInit && mCurrentRulerValue != Integer.MIN_VALUE) {
            if (mIsSlideVertical) {
                mScroller.setFinalY((int) ((mCurrentRulerValue - mScrollView) * mScaleMargin));
            } else {
                mScroller.setFinalX((int) ((mCurrentRulerValue - mScrollView) * mScaleMargin));
            }
            mInit = false;
            return;
        }
        int finalX = (int) Math.rint((double) (mIsSlideVertical ? mScroller.getFinalY() : mScroller.getFinalX()) / mScaleMargin);
        mCountScale = finalX + mScrollView + mMin;

        if (mScrollListener != null) {
            //将刻度限制在最小最大值之间
            mCountScale = mCountScale < mMin ? mMin : mCountScale > mMax ? mMax : mCountScale;
            boolean isMinArea = false;
            int jumpValue = 0;
            switch (mType) {
                case NORMAL_RULER:
                    // Normal ruler: the centred value itself, as mAreaScale is 1.
                    jumpValue = mCountScale / mAreaScale;
                    break;
                case AREA_RULER:
                    // At mMax the centre is past the last group, so nothing is reported. Otherwise
                    // the group number is: with bean min 0, groups of 8 and mMin -8, value 4 gives
                    // (4 + 8) / 8 = 1.
                    if (mCountScale >= mMax) {
                        return;
                    } else {
                        jumpValue = (int) (((float) mCountScale - mMin) / mAreaScale);
                    }
                    break;
                case MIX_RULER:
                    // Mixed ruler: in the sensitive area the group number counted from mMin is
                    // reported, so mMin -12 and groups of 4 make value -6 report 1; in the normal
                    // area the value is reported as is.
                    isMinArea = mCountScale < mMixNormalMin;
                    jumpValue = (int) ((float) (isMinArea ? ((float) mCountScale - mMin) : (float) mCountScale) / (isMinArea ? mMixAreaBigCounter * mRulerScale : mAreaScale));
                    break;
                default:
                    jumpValue = mCountScale / mAreaScale;
                    break;
            }
            //使用禁用颜色时不通知监听者
            if (!mUseDisableColor) {
                mScrollListener.onScaleScroll(isMinArea, jumpValue);
            }
        }
    }

    /**
     * 滑动到指定刻度的指定区域
     *
     * @param scale 要大概指向的刻度值
     */
    public void scrollToScale(int scale) {
        // scale is a value in mMin..mMax; its distance from the centred value becomes a pixel
        // delta on the target, so centred 10, scale 14 and spacing 18 move by 72 px.
        if (scale < mMin || scale > mMax) {
            return;
        }
        int centerPositionScale = (scale - this.mCountScale);
        int delX = (int) (centerPositionScale * mScaleMargin);
        if (mIsSlideVertical) {
            smoothScrollBy(0, delX);
        } else {
            smoothScrollBy(delX, 0);
        }
    }

    /**
     * Re-arms mInit so the next draw applies the target again and skips one callback, and sets the
     * target now as well; the redraw is posted only when the index is within mTotalCounter.
     */
    public void setCurScale() {
        mInit = true;
        int mScrollView = (int) (mScaleScrollViewRange / mScaleMargin / 2);
        if (mIsSlideVertical) {
            mScroller.setFinalY((int) ((mCurrentRulerValue - mScrollView) * mScaleMargin));
        } else {
            mScroller.setFinalX((int) ((mCurrentRulerValue - mScrollView) * mScaleMargin));
        }
        if (mCurrentRulerValue <= mTotalCounter) {
            postInvalidate();
        }
    }

    /**
     * While a scroll runs, each frame copies the scroller position into the view scroll and asks
     * for another frame, which redraws and reports again.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Starts from the previous target rather than the current position, so quick successive moves
     * add up even while an animation is running.
     */
    public void smoothScrollBy(int dx, int dy) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
    }

    /**
     * 滑动到指定的位置
     *
     * @param x 将滑动到的x点
     * @param y 将滑动到的y点
     */
    public void smoothScrollTo(int x, int y) {
        // Turns an absolute pixel target into a delta from the current target.
        int dx = x - mScroller.getFinalX();
        int dy = y - mScroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    /**
     * The listener is called from onDraw, on the UI thread.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    protected OnScrollListener mScrollListener;

    /**
     * Disabled rulers consume every event without moving. Coordinates are swapped in vertical mode
     * so x always follows the scroll axis.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisableRuler) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (mIsSlideVertical) {
            x = (int) event.getY();
            y = (int) event.getX();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any running animation so the ruler follows the finger from where
                // it is.
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mScrollLastX = x;
                mScrollLastY = y;
                mScrollDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down, such as after setDisableRuler, only records the
                // point.
                if (!mScrollDown) {
                    mScrollLastX = x;
                    mScrollLastY = y;
                    return super.onTouchEvent(event);
                }
                // Drift of more than 40 px across the ruler is not treated as a drag.
                if (Math.abs(mScrollLastY - y) > 40) {
                    return super.onTouchEvent(event);
                }
                // Positive when the finger moves toward lower x, which raises the target and the
                // centred value.
                int dataX = mScrollLastX - x;
                // 0 when the last move lowered the centred value, 1 when it raised it, 2 when
                // unchanged; at mMin a further move down, or at mMax a further move up, goes to
                // super instead of scrolling.
                int midDataX = mCountScale - mTempScale < 0 ? 0 : (mCountScale - mTempScale > 0 ? 1 : 2);
                if (midDataX == 0) {
                    if (mCountScale <= mMin && dataX <= 0) {
                        return super.onTouchEvent(event);
                    }
                } else if (midDataX == 1) {
                    if (mCountScale >= mMax && dataX >= 0) {
                        return super.onTouchEvent(event);
                    }
                }
                if (mIsSlideVertical) {
                    smoothScrollBy(0, dataX);
                } else {
                    smoothScrollBy(dataX, 0);
                }
                mScrollLastX = x;
                mScrollLastY = y;
                this.postInvalidate();
                // mCountScale is refreshed by the draw this move triggers, so the next move
                // compares against the value drawn in that frame.
                mTempScale = mCountScale;
                return true;
            case MotionEvent.ACTION_UP:
                // Snaps to the clamped whole value: the target (value - mMidCountScale) * spacing
                // centres it, so mMidCountScale 20, value 25 and spacing 18 give 90 px.
                mCountScale = mCountScale < mMin ? mMin : mCountScale;
                mCountScale = mCountScale > mMax ? mMax : mCountScale;
                int tempX = (int) ((mCountScale - mMidCountScale) * mScaleMargin);
                if (mIsSlideVertical) {
                    mScroller.setFinalY(tempX);
                } else {
                    mScroller.setFinalX(tempX);
                }
                mScrollDown = false;
                this.postInvalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Beans with a title of 0 or less are ignored and an unknown type throws. Each case sets the
     * index range, spacing and starting index; then the centre values and scroller target are
     * recomputed.
     */
    public void updateRulerView(RulerBean bean) {
        if (bean.getTitle() <= 0) {
            return;
        }

        mDrawables = bean.getIcons();
        mType = bean.ruler_type;
        switch (mType) {
            case NORMAL_RULER:
                mBigCounter = 8;
                // Integer division truncates before Math.rint, so 159 values give 1 and 160 give
                // 2; fewer than 80 values give 0, raised to 1.
                mRulerScale = (int) Math.rint((bean.max - bean.min + 1) / MAX_COUNTERS);
                if (mRulerScale == 0) {
                    mRulerScale = 1;
                }
                // When the scaled count exceeds the span, as with span 41 at scale 1, the total is
                // 80 - 41 + 79 = 118; otherwise it reduces to the span.
                if (mRulerScale * MAX_COUNTERS > bean.max - bean.min + 1) {
                    mTotalCounter = (mRulerScale * MAX_COUNTERS) - (bean.max - bean.min + 1) + (mRulerScale * (MAX_COUNTERS - 1));
                } else {
                    mTotalCounter = (bean.max - bean.min + 1 - (mRulerScale * MAX_COUNTERS)) + (mRulerScale * MAX_COUNTERS);
                }
                mAreaScale = 1;
                // Float division: spacing 18 at scale 2 gives 9 px per value, so drawn ticks stay
                // 18 px apart.
                mScaleMargin = mDisplayScaleMargin / mRulerScale;
                mMin = bean.min;
                mMax = bean.max;
                if (mMin < 0) {
                    mZeroPosition = Math.abs(mMin);
                } else {
                    mZeroPosition = -1;
                }
                // Stored as an index counted from mMin.
                mCurrentRulerValue = bean.cur - mMin;
                break;
            case AREA_RULER:
                // Each bean value becomes a group of ticks, 8 for up to 8 values and 4 otherwise;
                // one extra group sits below the first, so mMin is one group lower.
                mBigCounter = bean.max - bean.min + 1 <= 8 ? 8 : 4;
                mRulerScale = 1;
                mAreaScale = mBigCounter;
                mTotalCounter = (bean.max - bean.min + 1) * mBigCounter;
                mMin = bean.min - mBigCounter;
                mMax = mMin + mTotalCounter;//max和min用于绘制刻度线
                mZeroPosition = -1;
                mScaleMargin = mDisplayScaleMargin;
                // Index of the middle of group cur: cur 2 with groups of 8 gives 20.
                mCurrentRulerValue = bean.cur * mAreaScale + mBigCounter / 2;
                break;
            case MIX_RULER:
                mRulerScale = (int) Math.rint((bean.max - bean.min + 1) / MAX_COUNTERS);
                if (mRulerScale < 1) {
                    mRulerScale = 1;
                }
                mBigCounter = (bean.max - bean.min + 1 <= 40) ? 4 : 8;
                if (mRulerScale * MAX_COUNTERS > bean.max - bean.min + 1) {
                    mTotalCounter = (mRulerScale * MAX_COUNTERS) - (bean.max - bean.min + 1) + (mRulerScale * (MAX_COUNTERS - 1));
                } else {
                    mTotalCounter = (bean.max - bean.min + 1 - (mRulerScale * MAX_COUNTERS)) + (mRulerScale * MAX_COUNTERS);
                }
                mAreaScale = 1;
                mScaleMargin = mDisplayScaleMargin / mRulerScale;
                // Sensitive area: one group of 4 drawn ticks per value from mix_area_min to
                // mix_area_max, placed below the bean's min; 3 values at scale 1 take 12 indexes
                // and move mMin to min - 12.
                mMixAreaCounters = bean.mix_area_max - bean.mix_area_min + 1;
                mMixAreaBigCounter = 4;
                mMixNormalMin = bean.min;
                mMixAreaCounterRange = mMixAreaCounters * (mMixAreaBigCounter * mRulerScale);
                mMin = bean.min - mMixAreaCounterRange;
                mMax = bean.max;
                mZeroPosition = -1;
                // A sensitive value is centred in its group; a normal value is offset past the
                // sensitive indexes, so range 12, min 0 and cur 10 give index 22.
                if (bean.is_mix_area_cur) {
                    mCurrentRulerValue = bean.cur * (mMixAreaBigCounter * mRulerScale) + (mMixAreaBigCounter * mRulerScale) / 2;
                } else {
                    mCurrentRulerValue = mMixAreaCounterRange + (bean.cur - mMixNormalMin);
                }
                break;
            default:
                throw new RuntimeException("SlideRulerView type is " + mType + " , not support");
        }
        // mMin and the spacing have changed, so the centre values are recomputed with the last
        // measured length.
        mTempScale = mMin + mScaleScrollViewRange / mScaleMargin / 2;
        mMidCountScale = mMin + (int) (mScaleScrollViewRange / mScaleMargin / 2);
        setCurScale();
    }

    /**
     * Device rotation in degrees, used only to turn icons upright; an unchanged value skips the
     * redraw.
     */
    public void setOrientation(int orientation) {
        if (mOrientation == orientation) return;
        mOrientation = orientation;
        invalidate();
    }

    /**
     * Called on every draw with the current number unless the disabled colour is on.
     */
    public interface OnScrollListener {
        /**
         * 滑动回调
         *
         * @param isMinArea 当type为MIX_RULER时, 当前刻度是否位于灵敏区域
         * @param minScale  当前刻度对应的值
         */
        void onScaleScroll(boolean isMinArea, int minScale);
    }

    /**
     * Index of value 0 for normal rulers with a negative min, otherwise -1.
     */
    private int mZeroPosition = -1;
    /**
     * Long-tick spacing in drawn ticks for normal rulers and a mixed ruler's normal area; area
     * rulers also use it as their group size.
     */
    private int mBigCounter = 8;
    protected Paint paint = new Paint();
    private int mOrientation;

}
