/*
 * Draws a curved seek wheel for one manual camera setting and turns touches along its arc into
 * rotations that map to setting values. A styled attribute picks the setting: exposure metering,
 * ISO, shutter time, white balance, manual focus or manual white balance. The init*Mark methods
 * pull allowed values and labels from ManualSettingManager, and the draw*Mark methods paint them
 * at angles around a large circle's centre (cX, cY). A child BigBarView is rotated about that
 * centre as the finger moves; on release the angle is stored in mRotation, reported through
 * OnBigWheelBarChangeListener and animated onto the nearest mark. getDescription turns a rotation
 * back into a label and can write the value into ManualSettingManager, while updateCameraParams
 * turns the stored setting into a pointer rotation.
 */
package com.syteza.camera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.syteza.camera.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.manual.ManualSettingManager;
import com.syteza.camera.module.manual.SettingMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Angles are degrees of rotation about (cX, cY), with 0 straight up and -mStartDegrees and
 * mStartDegrees as the two ends of the usable arc. For a list of n discrete values, mark i sits at
 * -mStartDegrees + 2 * mStartDegrees * i / (n - 1).
 */
public class BigWheelSeekBarView extends RelativeLayout {
    public static final Log.Tag         TAG                     = new Log.Tag("BigWheelSeekBarView");
    /**
     * Because this is true, every touch event and every draw writes debug log lines.
     */
    private static final  boolean       DEBUG                   = true;
    private static final  int           NOT_SET                 = -1;
    /**
     * Manual focus is shown as a percentage: initMFMark makes labels "0" to "100", and
     * getDescription scales the focus value into this range.
     */
    private static final  int           MF_RANGE                = 100;

    public static final float TEXT_SIZE = 9f;
    /**
     * Size in dp; initPaint multiplies it by the display density, so a density of 3.0 gives 9 * 3
     * = 27 px.
     */
    private static final float SMALL_TEXT_SIZE                  = 9f;
    /**
     * Values for TYPE, read from the BigWheel styled attributes; each one selects a mark builder,
     * a draw routine and the ManualSettingManager keys that are read and written.
     */
    public static final  int            EXPOSURE                = 0;
    public static final  int            ISO                     = 1;
    public static final  int            SHUTTER                 = 2;
    public static final  int            MF                      = 3;
    public static final  int            WB                      = 4;
    public static final  int            MANUALWB                = 5;

    private final Context mContext;
    /**
     * Tolerances in dp around the circle radius within which a touch counts as on the line: the
     * smaller one for a fresh touch, the larger one once the finger is dragging.
     */
    private static final float OFFSET_TO_LINE_CLICK             = 40f;
    private static final float OFFSET_TO_LINE_MOVE              = 120f;
    /**
     * Arc in Android's angle convention (0 at three o'clock, clockwise): it starts at -130 and
     * sweeps 80 to -50, which is 40 degrees either side of straight up.
     */
    private static final float START_ANGLE                      = -130;
    private static final float SWEEP_ANGLE                      = 80;

    private Resources           mResources;
    private Range               mMfRange;
    private float               mDensity;
    private int                 mStrokeWidth;
    private int                 mStrokeWidthAdjusting;
    private int                 mWhitePaintColor;
    private int                 mWhitePaintColor50;
    /**
     * Radius of the wheel circle in px, set in calculateBigWheelPos and compared with the touch
     * distance in isTouchOnLine.
     */
    private int circleR = 1;
    private float               mBigBarViewFromTop;
    private float               mTextMarginTop;
    private float               mTextMarginTopAdjusting;
    /**
     * Half the usable rotation range, in whole degrees, read from a dimension resource; touch
     * rotations are clamped to [-mStartDegrees, mStartDegrees].
     */
    private int                 mStartDegrees;
    /**
     * Angle in degrees between the auto mark at -mStartDegrees and the start of the continuous
     * range in MF and MANUALWB modes.
     */
    private int                 mfStartGap;                //mf,manual WhiteBalance
    /**
     * Angle after -mStartDegrees at which the second shutter label is drawn in mark mode when the
     * first label is the auto text.
     */
    private float               shutterStartGap;
    /**
     * Height recorded in onLayout; only read by the debug log in rotationChildView.
     */
    float viewHeight = 0;

    private Range               mManualWBRange; //manual WhiteBalance
    /**
     * Scale for manual white balance labels: the range's upper bound as an int, or 10000 when no
     * range is available.
     */
    private int                 mManualWBStringSize; //manual WhiteBalance
    /**
     * True draws every mark along the arc; false draws only the label that matches mRotation.
     */
    private boolean             mShowMark;

    /**
     * For exposure, ISO, shutter and white balance, a label's index equals its value's index in
     * the matching allowed-values list, so the sector index found by getDesInfo picks the value to
     * write.
     */
    private final List<Bitmap>  mWhiteBalanceBitmaps            = new ArrayList<>();
    private final List<String>  mWhiteBalanceStrings            = new ArrayList<>();
    private final List<Integer> mWhiteBalanceAllowedValues      = new ArrayList<>();
    private final List<Bitmap>  mMfBitmaps                       = new ArrayList<>();
    private final List<String>  mMfStrings                       = new ArrayList<>();
    /**
     * Auto label text, loaded in initTypedArray just before initMark so that the mark builders can
     * use it.
     */
    private String              mProSideBarAuto                 = "";
    private final List<String>  mISOStrings                      = new ArrayList<>();
    private final List<Integer> mISOAllowedValues               = new ArrayList<>();
    private final List<String>  mExpStrings                      = new ArrayList<>();
    private final List<Integer> mExpAllowedValues               = new ArrayList<>();
    private final List<Bitmap>  mExpBitmaps                      = new ArrayList<>();
    private final List<String>  mShutterStrings                  = new ArrayList<>();
    private final List<Long>    mShutterAllowedValues = new ArrayList<>();
    /**
     * Last settled rotation in degrees. Float.MIN_VALUE, the smallest positive float, marks it as
     * not yet set, and each draw*Mark method then shows a default label at -mStartDegrees.
     */
    private float mRotation;

    /**
     * Setting this wheel controls; NOT_SET matches no switch case, so nothing type-specific is
     * built, drawn or written.
     */
    private       int           TYPE                              = NOT_SET;
    private final Paint         mWhitePaint                                 = new Paint();
    private final Paint         mDashLineWhitePaint                         = new Paint();
    private final Paint         mBlackPaint                                 = new Paint();
    private final TextPaint     mTextPaint                                  = new TextPaint();
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw on a canvas
     * that carries it.
     */
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    /**
     * Dashed wheel arc, and the wider background arc drawn behind it while a gesture is active;
     * both are built once in calculateBigWheelPos.
     */
    private final Path          mLiteCircleLinePath                         = new Path();
    private final Path          mBlackCircleLinePath                        = new Path();
    /**
     * Centre of the wheel circle in view coordinates, used as the pivot for every rotation and as
     * the origin for touch angles. These fields are static, so all instances share one centre and
     * each run of calculateBigWheelPos overwrites it.
     */
    private static float        cX                                          = 0;
    private static float        cY                                          = 0;

    private final RectF  rectLiteCircleRectF     = new RectF();
    /**
     * Background arc bounds, grown from the wheel rect by half the background stroke on each side.
     */
    private RectF  blackCircleRectF                                            = null;
    /**
     * Set during a gesture on the line; onDraw draws the background arc only while this is true.
     */
    private boolean     mIsCanshowBlackCircle                       = false;
    /**
     * True after ACTION_MOVE; widens the tolerance in isTouchOnLine until the gesture ends.
     */
    private boolean     mIsMoving                                               = false;
    private int         mScreenWidth                                                = 0;
    /**
     * Rotating pointer image, inserted as child 0; rotationChildView and onLayout reach it through
     * getChildAt(0).
     */
    public  BigBarView mBarView;
    /**
     * Styled attributes held only during construction: read by initTypedArray and initBarView,
     * then recycled.
     */
    private         TypedArray            mArrayBigWheel  = null;
    /**
     * Reused by drawRotateText to measure each string.
     */
    Rect                                  mBoundsRect     = new Rect();
    private OnBigWheelBarChangeListener   mOnBigWheelBarChangeListener;

    /**
     * Sets only the context; resources, paints, geometry and the bar view are built by the
     * (Context, AttributeSet) constructor, which is the one layout inflation calls.
     */
    public BigWheelSeekBarView(Context context) {
        super(context);
        mContext = context;
        mOnBigWheelBarChangeListener = null;
    }

    /**
     * Full setup: loads dimensions and colours, builds paints and the wheel geometry, reads TYPE
     * and mark data, creates the hidden pointer child and installs the touch handler.
     */
    public BigWheelSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = context.getResources();
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mStrokeWidth = mResources.getDimensionPixelSize(R.dimen.promode_wheel_stroke);
        mStrokeWidthAdjusting = mResources.getDimensionPixelSize(R.dimen.promode_wheel_stroke_adjusting);
        mWhitePaintColor = context.getColor(R.color.big_wheel_white_paint_color);
        mWhitePaintColor50 = context.getColor(R.color.big_wheel_white_paint_color_50);
        mBigBarViewFromTop = mResources.getDimension(R.dimen.promode_slider_top_margin);
        mTextMarginTop = mResources.getDimension(R.dimen.promode_step_top_margin);
        mTextMarginTopAdjusting = mResources.getDimension(R.dimen.promode_step_top_margin_adjusting);
        mOnBigWheelBarChangeListener = null;
        // Runs after the colours and stroke widths above are loaded, since initPaint applies them.
        initPaint();
        // The screen width must be known before calculateBigWheelPos sizes the circle.
        getScreenSize();
        calculateBigWheelPos();
        // Reads TYPE and builds the mark lists; it has to come before initBarView, which reads
        // drawable ids from the same TypedArray.
        initTypedArray(attrs);

        initBarView(context, attrs);
        // Recycled only after initBarView has read the drawable ids.
        mArrayBigWheel.recycle();
        // The pointer stays hidden until updateCameraParams shows it at the current setting's
        // angle.
        mBarView.setVisibility(GONE);

        setOnTouchListener(this::handleTouch);
    }

    /**
     * A touch counts only if its distance from (cX, cY) is within the tolerance of circleR. Down
     * on the line shows the pressed pointer and background arc; move rotates the pointer and
     * reports onBigWheelBarChanging; up or cancel stores the angle in mRotation, reports
     * onBigWheelBarChanged then onBigWheelTouchUp, and starts the snap animation. Up or cancel off
     * the line ends the gesture the same way but with no animation; any other event off the line
     * returns false and is not consumed.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if(DEBUG) Log.d(TAG, "onTouch()CX : " + cX + "CY : " + cY);
        if(DEBUG) Log.d(TAG, "BigCircleSeekBarView-onTouch-- RawY: " + event.getRawY() + " Y : " + event.getRawX());
        if (isTouchOnLine(event)) {
            if(DEBUG) Log.d(TAG, "touch on line");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mOnBigWheelBarChangeListener != null) {
                        mOnBigWheelBarChangeListener.onBigWheelTouchDown(v);
                    }
                    // Turns the pointer straight to the touched angle, so it jumps under the
                    // finger on first contact.
                    rotationChildView(event);
                    mIsCanshowBlackCircle = true;
                    mIsMoving = false;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mIsCanshowBlackCircle = true;
                    mIsMoving = true;
                    rotationChildView(event);

                    float rotation = mBarView.getRotation();
                    // Shifts the angle so the left end is 0, divides and multiplies by the mark
                    // step from getMiniRotation and shifts back, keeping the value in the
                    // pointer's degree range.
                    rotation = (rotation + mStartDegrees) / getMiniRotation() * getMiniRotation() - mStartDegrees;
                    mRotation = rotation;
                    if (mOnBigWheelBarChangeListener != null) {
                        mOnBigWheelBarChangeListener.onBigWheelBarChanging(this, mRotation);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mIsMoving = false;

                    // Reads back the pointer's current rotation as the final value of the gesture.
                    float finalRotation = mBarView.getRotation();
                    finalRotation = (finalRotation + mStartDegrees) / getMiniRotation() * getMiniRotation() - mStartDegrees;
                    mRotation = finalRotation;
                    // The centre pivot is set again before the rotation, so the pointer turns
                    // about the wheel centre and not about its own middle.
                    mBarView.setPivotX(cX);
                    mBarView.setPivotY(cY);
                    mBarView.setRotation(finalRotation);
                    // Switches the pointer back to its normal bitmap.
                    mBarView.setCurrentState(MotionEvent.ACTION_UP);
                    Log.d(TAG, "MotionEvent.ACTION_UP : " + mBarView.getRotation());
                    if (mOnBigWheelBarChangeListener != null) {
                        mOnBigWheelBarChangeListener.onBigWheelBarChanged(this, finalRotation);
                        mOnBigWheelBarChangeListener.onBigWheelTouchUp(v, finalRotation);

                        // Snaps the pointer to the mark whose sector contains the angle; runs only
                        // when a listener is set. mRotation keeps the released angle, which
                        // getDescription maps to the same mark.
                        playAdsorptionAnimation(finalRotation);
                    }
                    mIsCanshowBlackCircle = false;
                    return true;
            }
        } else {
            if(DEBUG) Log.d(TAG, "not touch on line");
            // Lifting off the line still ends the gesture: the pressed bitmap and background arc
            // are cleared and the listener gets the final angle.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsMoving = false;
                float finalRotation = mBarView.getRotation();
                finalRotation = (finalRotation + mStartDegrees) / getMiniRotation() * getMiniRotation() - mStartDegrees;
                mRotation = finalRotation;
                mBarView.setPivotX(cX);
                mBarView.setPivotY(cY);
                mBarView.setRotation(finalRotation);
                mBarView.setCurrentState(MotionEvent.ACTION_UP);
                Log.d(TAG, "MotionEvent.ACTION_UP : " + mBarView.getRotation());
                if (mOnBigWheelBarChangeListener != null) {
                    mOnBigWheelBarChangeListener.onBigWheelBarChanged(this, finalRotation);
                    mOnBigWheelBarChangeListener.onBigWheelTouchUp(v, finalRotation);
                }
                mIsCanshowBlackCircle = false;
                return true;
            }
        }
        // Other events, on or off the line, are left unconsumed.
        return false;
    }

    /**
     * Compares the touch's distance from the centre with circleR. With density 3, a fresh touch
     * must lie within round(40 * 3) = 120 px of the arc and a drag within 360 px. Only the radius
     * is checked, not the angle, so any point on the ring of the full circle passes.
     */
    private boolean isTouchOnLine(MotionEvent event) {
        float touchedX = event.getX();
        float touchedY = event.getY();
        int dis = distance2Point((int)cX,(int)cY, (int)touchedX,(int)touchedY);
        if(DEBUG) Log.d(TAG, "Circle R : " + circleR + "  dis: " + dis);
        if (Math.abs(circleR - dis) <= Math.round(mIsMoving ? OFFSET_TO_LINE_MOVE * mDensity:OFFSET_TO_LINE_CLICK * mDensity)) {
            return true;
        }
        return false;
    }

    /**
     * Euclidean distance truncated to an int; (0, 0) to (3, 4) gives 5.
     */
    private int distance2Point(int a, int b, int x, int y) {
        float dx = a - x;
        float dy = b - y;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }


    /**
     * Like the one-argument constructor, sets only the context.
     */
    public BigWheelSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * initialize Circle Path and BlackCircle Path
     */
    private void calculateBigWheelPos() {
        // Builds the wheel geometry: a square rect with side mScreenWidth + 2 * random, centred
        // horizontally on the screen and pushed down by the top margins, so only the top of a
        // large circle lies in view. With mScreenWidth 1080, random is (3508 - 1080) >> 1 = 1214,
        // left -1214, right 2294, so cX is 540 and circleR 1754. Paths accumulate arcs, and this
        // method is only called from the constructor.
        mStartDegrees = mResources.getDimensionPixelSize(R.dimen.promode_wheel_start_degree); //Degree
        // Marks the rotation as not yet set; see mRotation.
        mRotation = Float.MIN_VALUE;
        mfStartGap = mResources.getDimensionPixelSize(R.dimen.promode_wheel_step_spacing); //Degree
        shutterStartGap = 3.55f;
        float random = (3508 - mScreenWidth) >> 1;
        int biga = mResources.getDimensionPixelSize(R.dimen.promode_wheel_top_margin);
        rectLiteCircleRectF.set(-random, biga + mBigBarViewFromTop, mScreenWidth + random, mScreenWidth + 2 * random + biga + mBigBarViewFromTop);
        mLiteCircleLinePath.addArc(rectLiteCircleRectF, START_ANGLE, SWEEP_ANGLE);
        // Built only once; an existing rect is kept.
        if (blackCircleRectF == null) {
            blackCircleRectF = new RectF(rectLiteCircleRectF);
            int blackPaintStroke = mResources.getDimensionPixelSize(R.dimen.promode_wheel_background_stroke);
            blackCircleRectF.set(blackCircleRectF.left - (blackPaintStroke / 2), blackCircleRectF.top - (blackPaintStroke / 2),
                    blackCircleRectF.right + (blackPaintStroke / 2), blackCircleRectF.bottom + (blackPaintStroke / 2));
        }
        mBlackCircleLinePath.addArc(blackCircleRectF, START_ANGLE, SWEEP_ANGLE);
        cX = rectLiteCircleRectF.centerX();
        cY = rectLiteCircleRectF.centerY();
        circleR = (int) (rectLiteCircleRectF.width() / 2);
    }

    /**
     * Uses the display width in pixels rather than this view's width, so the wheel can be sized
     * before layout.
     */
    private void getScreenSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    /**
     * Must run before initBarView and before mArrayBigWheel is recycled. Attribute index 20 gives
     * TYPE, and initMark then fills the mark lists for that type.
     */
    public void initTypedArray(AttributeSet attrs) {
        mArrayBigWheel = getContext().obtainStyledAttributes(attrs, R.styleable.BigWheel);
        TYPE = mArrayBigWheel.getInt(20, NOT_SET);
        mProSideBarAuto = getResources().getString(R.string.promode_text_auto);
        initMark();
    }

    /**
     * Creates the pointer from the normal and pressed drawable ids at attribute indexes 0 and 1,
     * makes it fill this layout and inserts it at index 0 so getChildAt(0) addresses it.
     */
    private void initBarView(Context mContext, AttributeSet attributeSet) {
        LayoutParams params = new LayoutParams(mContext, attributeSet);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        mBarView = new BigBarView(mContext);
        mBarView.setDrawableID(mArrayBigWheel.getResourceId(0, NOT_SET));
        mBarView.setPressedDrawableID(mArrayBigWheel.getResourceId(1, NOT_SET));
        addView(mBarView, 0, params);
    }

    /**
     * param change reinitialize mark & bitmaps & rotate degree
     * update BigWheel UI without click
     */
    public void updateCameraParams() {
        // The mark lists are rebuilt first because setBarViewRotation looks the current value up
        // in them; mRotation is then copied from the pointer so the single-label view shows the
        // new value.
        initMark();
        setBarViewRotation();
        mRotation = mBarView.getRotation();
        // The pointer, hidden since construction, becomes visible here.
        mBarView.setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Dispatches to the builder for TYPE; NOT_SET or any other value does nothing.
     */
    public void initMark() {
        switch (TYPE) {
            case EXPOSURE:
                initExpMark();
                break;
            case ISO:
                initISOMark();
                break;
            case SHUTTER:
                initShutterMark();
                break;
            case WB:
                initWhiteBalanceMark();
                break;
            case MF:
                initMFMark();
                break;
            case MANUALWB:
                initManualWBMark();
                break;
            default:
                break;
        }
    }

    /**
     * set the degree of rotation when param switch and updateCameraParams
     */
    private void setBarViewRotation() {
        // Each case reads the current value from ManualSettingManager and writes it back unchanged
        // before turning it into an angle. Discrete types use the value's position in their
        // allowed list; a value not in the list gives index -1, which maps one step left of the
        // first mark. MF and MANUALWB use -mStartDegrees when their mode is 0, else a linear map
        // over their range.
        switch (TYPE) {
            case EXPOSURE: {
                Integer currValue = ManualSettingManager
                        .getValue(ManualSettingManager.EXPOSURE_METERING);
                ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_METERING,
                        currValue);
                rotationBarView(getRotation4Index(mExpAllowedValues.indexOf(currValue),
                        mExpAllowedValues));
            }
            break;
            case ISO: {
                Integer currValue = ManualSettingManager.getValue(ManualSettingManager.ISO);
                ManualSettingManager.setValue(ManualSettingManager.ISO, currValue);
                rotationBarView(getRotation4Index(mISOAllowedValues.indexOf(currValue),
                        mISOAllowedValues));
            }
            break;
            case SHUTTER: {
                Long currValue = ManualSettingManager
                        .getValue(ManualSettingManager.EXPOSURE_TIME);
                ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_TIME, currValue);
                rotationBarView(getRotation4Index(
                        mShutterAllowedValues.indexOf(currValue), mShutterAllowedValues));
            }
            break;
            case MF: {
                Integer currMode = ManualSettingManager.getValue(ManualSettingManager.FOCUS_MODE);
                ManualSettingManager.setValue(ManualSettingManager.FOCUS_MODE,
                        currMode);
                float rotation = 0;
                if (currMode.intValue() == 0) {
                    rotation = -mStartDegrees;
                } else {
                    float currValue = ManualSettingManager.getValue(ManualSettingManager.MANUAL_FOCUS);
                    float max = (Float) mMfRange.getUpper();
                    float min = (Float) mMfRange.getLower();
                    // Inverse of getMfDesInfo: the range's lower bound maps to mfStartGap -
                    // mStartDegrees and the upper bound to mStartDegrees. With mStartDegrees 40,
                    // mfStartGap 10 and range 0 to 10: value 0 gives 0 + 40 - 70 = -30, value 5
                    // gives 35 + 40 - 70 = 5, value 10 gives 40.
                    rotation = (currValue * (2 * mStartDegrees - mfStartGap) / (max - min) + mStartDegrees - ((2 * mStartDegrees - mfStartGap) * max / (max - min)));
                }
                rotationBarView(rotation);
            }
            break;
            case WB: {
                Integer currValue = ManualSettingManager
                        .getValue(ManualSettingManager.WHITE_BALANCE);
                ManualSettingManager.setValue(ManualSettingManager.WHITE_BALANCE, currValue);
                rotationBarView(getRotation4Index(
                        mWhiteBalanceAllowedValues.indexOf(currValue), mWhiteBalanceAllowedValues));
            }
            break;
            case MANUALWB: {
                Integer currMode = ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE);
                ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE,
                        currMode);
                float rotation = 0;
                // A missing range also falls back to the auto position, since the linear map needs
                // its bounds.
                if (currMode.intValue() == 0 || mManualWBRange == null) {
                    rotation = -mStartDegrees;
                } else {
                    int currValue = ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE);
                    float max = (Float) mManualWBRange.getUpper();
                    float min = (Float) mManualWBRange.getLower();
                    // Same linear map as the MF case, over the white balance range.
                    rotation = (currValue * (2 * mStartDegrees - mfStartGap) / (max - min) + mStartDegrees - ((2 * mStartDegrees - mfStartGap) * max / (max - min)));
                }
                rotationBarView(rotation);
            }
            break;
            default:
                break;
        }
    }

    /**
     * @param index value from @mAllowedValues every param
     * @param allowedValues  allowed value
     * @return the degree of rotation
     */
    private float getRotation4Index(int index, List allowedValues) {
        // Evenly spaces the values across [-mStartDegrees, mStartDegrees]. With mStartDegrees 40
        // and five values: index 0 gives -40, index 2 gives 0, index 4 gives 40.
        return -mStartDegrees + 2.f * mStartDegrees * index / (allowedValues.size() - 1);
    }

    // init MF mark
    private void initMFMark() {
        // Loads the focus range, three icons at fixed indexes (auto first) and 102 labels: the
        // auto text followed by "0" to "100". drawMFMark and getDescription both rely on this
        // layout.
        mMfBitmaps.clear();
        mMfStrings.clear();
        mMfRange = ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS);
        // Adding at indexes 0, 1, 2 on a freshly cleared list only works in this order.
        mMfBitmaps.add(MF_ICON_AUTO_INDEX, BitmapFactory.decodeResource(getResources(), R.drawable.ic_wb_auto));
        mMfBitmaps.add(MF_ICON_AUTO_INDEX_SCENARIO_PORTRAINT, BitmapFactory.decodeResource(getResources(), R.drawable.ic_flower_normal));
        mMfBitmaps.add(MF_ICON_AUTO_INDEX_SCENARIO_LANDSCAPE, BitmapFactory.decodeResource(getResources(), R.drawable.ic_moutain_normal));
        mMfStrings.add(mProSideBarAuto);
        for (int i = 0; i <= MF_RANGE; i++)
            mMfStrings.add(String.valueOf(i));
    }

    // init Exposure mark

    private void initExpMark() {
        // Rebuilds exposure data from the allowed metering values: one bitmap and one label per
        // value, in the same order, with the first label replaced by the auto text.
        mExpBitmaps.clear();
        mExpStrings.clear();
        mExpAllowedValues.clear();
        List allowedValues = ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_METERING);
        mExpAllowedValues.addAll(allowedValues);
        for (int i = 0; i < allowedValues.size(); i++) {
            int alldres = ManualSettingManager.getResource(ManualSettingManager.EXPOSURE_METERING,
                    (Integer) allowedValues.get(i)).mDrawable;
            int allstop = ManualSettingManager.getResource(ManualSettingManager.EXPOSURE_METERING,
                    (Integer) allowedValues.get(i)).mString;
            Bitmap bitMap = BitmapFactory.decodeResource(getResources(), alldres);
            mExpBitmaps.add(bitMap);
            if (i == 0)
                mExpStrings.add(mProSideBarAuto);
            else
                mExpStrings.add(getResources().getString(allstop));
        }
    }

    // init Shutter mark

    private void initShutterMark() {
        // One label per allowed exposure time; an entry whose string resource is the auto one is
        // shown as mProSideBarAuto, which drawShutterMark then recognises at index 0.
        mShutterStrings.clear();
        mShutterAllowedValues.clear();
        List allowedValues = ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME);
        mShutterAllowedValues.addAll(allowedValues);
        for (int i = 0; i < allowedValues.size(); i++) {
            SettingMedia settingMedia = ManualSettingManager.getResource(ManualSettingManager.EXPOSURE_TIME, (Long) allowedValues.get(i));
            if ((settingMedia.mString ) == R.string.pro_side_bar_auto)
                mShutterStrings.add(mProSideBarAuto);
            else
                mShutterStrings.add(getResources().getString(settingMedia.mString));
        }
    }

    // init ISO mark
    private void initISOMark() {
        // One label per allowed ISO value, with the auto text at index 0; add(i, ...) appends
        // because the list already holds i items.
        mISOStrings.clear();
        mISOAllowedValues.clear();
        List allowedValues = ManualSettingManager.getAllowedValues(ManualSettingManager.ISO);
        mISOAllowedValues.addAll(allowedValues);
        for (int i = 0; i < allowedValues.size(); i++) {
            SettingMedia settingMedia = ManualSettingManager.getResource(ManualSettingManager.ISO, (Integer) allowedValues.get(i));
            String paramText = getResources().getString(settingMedia.mString);
            if (i == 0)
                mISOStrings.add(mProSideBarAuto);
            else
                mISOStrings.add(i, paramText);
        }
    }

    // init WB mark

    private void initWhiteBalanceMark() {
        // One icon and one label per allowed white balance value; the first label is replaced by
        // the auto text.
        mWhiteBalanceBitmaps.clear();
        mWhiteBalanceStrings.clear();
        mWhiteBalanceAllowedValues.clear();
        List allowedValues = ManualSettingManager.getAllowedValues(ManualSettingManager.WHITE_BALANCE);
        mWhiteBalanceAllowedValues.addAll(allowedValues);
        for (int i = 0; i < allowedValues.size(); i++) {
            int wbres = ManualSettingManager.getResource(ManualSettingManager.WHITE_BALANCE, (Integer) allowedValues.get(i)).mDrawable;
            int wbstr = ManualSettingManager.getResource(ManualSettingManager.WHITE_BALANCE, (Integer) allowedValues.get(i)).mString;
            Bitmap bitMap = BitmapFactory.decodeResource(getResources(), wbres);
            mWhiteBalanceBitmaps.add(bitMap);
            if (i == 0)
                mWhiteBalanceStrings.add(mProSideBarAuto);
            else
                mWhiteBalanceStrings.add(getResources().getString(wbstr));
        }
    }

    // init Manual WB mark
    private void initManualWBMark() {
        // The range may be null; the label scale then stays at 10000 and the draw and lookup
        // methods fall back to the auto position.
        mManualWBRange = ManualSettingManager.getRange(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE);
        mManualWBStringSize = 10000;
        if( null != mManualWBRange) {
            // Unboxes the Float upper bound and truncates it to an int.
            mManualWBStringSize = (int)((float)(Float)mManualWBRange.getUpper());
        }
    }

    // clear ISO mark
    public void clearISOMark() {
        // Emptying the list makes the next onDraw rebuild the ISO marks from the current allowed
        // values.
        if (mISOStrings != null)
            mISOStrings.clear();
    }

    // clear Shutter mark
    public void clearShutterMark() {
        // Emptying the list makes the next onDraw rebuild the shutter marks.
        if (mShutterStrings != null)
            mShutterStrings.clear();
    }

    /**
     * Angle between adjacent marks for shutter and ISO, from the current allowed-value count; 1
     * for every other type. Math.max keeps the divisor at least 1 for lists of zero or one value.
     * With mStartDegrees 40 and nine ISO values the step is 80 / 8 = 10.
     */
    private float getMiniRotation() {
        switch (TYPE) {
            case SHUTTER:
                return 2.f * mStartDegrees / Math.max(1,ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME).size() - 1);
            case ISO:
                return 2.f * mStartDegrees / Math.max(1,ManualSettingManager.getAllowedValues(ManualSettingManager.ISO).size() - 1);
            default:
                return 1;
        }
    }

    /**
     * move & rotation background&&bitmap
     * @param event onTouch listener
     */
    private void rotationChildView(MotionEvent event) {
        // Turns the touch position into an angle about the centre, clamps it to plus or minus
        // mStartDegrees and applies it to child 0 with the centre as pivot. The bar state follows
        // the action, so the pressed bitmap shows during down and move.
        float touchX = event.getX();
        float touchY = event.getY();
        if (DEBUG) Log.d(TAG, "onTouch(), touch X : " + touchX + "  touch Y : " + touchY + "  bottom : " + viewHeight);
        float degrees = calRotation(cX, cY, touchX, touchY);
        if (degrees > mStartDegrees) {
            degrees = mStartDegrees;
        }
        if (degrees < -mStartDegrees) {
            degrees = -mStartDegrees;
        }
        // Child 0 is mBarView, inserted at index 0 in initBarView.
        View view = getChildAt(0);
        if (view != null) {
            view.setPivotX(cX);
            view.setPivotY(cY);
            view.setRotation(degrees);
        }
        mBarView.setCurrentState(event.getAction());
    }

    /**
     * Runs after the colours and stroke widths are loaded in the constructor. The dashed paint
     * starts at full colour; showLongerLine(false) later switches it to the half-opacity colour.
     */
    private void initPaint() {
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setColor(mWhitePaintColor);
        mWhitePaint.setStrokeWidth(mStrokeWidth);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mWhitePaint.setFilterBitmap(true);

        mDashLineWhitePaint.setAntiAlias(true);
        mDashLineWhitePaint.setColor(mWhitePaintColor);
        mDashLineWhitePaint.setStrokeWidth(mStrokeWidth);
        mDashLineWhitePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 2 px drawn, 4 px skipped.
        mDashLineWhitePaint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 0));

        mBlackPaint.setAntiAlias(true);
        mBlackPaint.setColor(mContext.getColor(R.color.big_wheel_black_paint_color));
        // The same background stroke width was used to grow blackCircleRectF, so this arc lies
        // centred behind the white one.
        mBlackPaint.setStrokeWidth(mResources.getDimensionPixelSize(R.dimen.promode_wheel_background_stroke));
        mBlackPaint.setStyle(Paint.Style.STROKE);

        mTextPaint.drawableState = getDrawableState();
        mTextPaint.setAntiAlias(true);
        // Text size converted from dp to px with the display density.
        mTextPaint.setTextSize(SMALL_TEXT_SIZE * (getContext().getResources().getDisplayMetrics().density));
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mTextPaint.setColor(mWhitePaintColor);
    }

    /**
     * Angle in degrees from straight up to the touch, positive to the right: atan((x - cx) / (cy -
     * y)). A touch 100 px right of and 100 px above the centre gives atan(1) = 45. A touch level
     * with the centre divides by zero, giving an infinite tangent and so plus or minus 90; the
     * caller clamps the result.
     */
    private float calRotation(float cx, float cy, float x, float y) {
        float l = cy - y;
        float s = x - cx;
        float tanA = (float) (s / l);
        double sinA = Math.atan(tanA) * 180 / Math.PI;
        return (float) sinA;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (DEBUG) Log.d(TAG, "onMeasure() ==  getTop() : " + getTop() + ", getRight() : " + getRight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the dashed arc, then the background arc during a gesture, then the marks for TYPE.
        // ISO and shutter rebuild their lists here when empty, which is how clearISOMark and
        // clearShutterMark take effect.
        super.onDraw(canvas);
        if (DEBUG) Log.d(TAG, "onDraw() ==  getTop() : " + getTop() + ", getRight() : " + getRight());
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        canvas.drawPath(mLiteCircleLinePath, mDashLineWhitePaint);
        if (mIsCanshowBlackCircle) {
            canvas.drawPath(mBlackCircleLinePath, mBlackPaint);
        }
        switch (TYPE) {
            case EXPOSURE:
                drawExpMark(canvas);
                break;
            case ISO:
                if (mISOStrings.size() == 0)
                    initISOMark();
                drawISOMark(canvas);
                break;
            case SHUTTER:
                if (mShutterStrings.size() == 0)
                    initShutterMark();
                drawShutterMark(canvas);
                break;
            case WB:
                drawWhiteBalanceMark(canvas);
                break;
            case MF:
                drawMFMark(canvas);
                break;
            case MANUALWB:
                drawManualWBMark(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Mark mode spreads every icon evenly from -mStartDegrees to mStartDegrees. Otherwise only the
     * label for mRotation is drawn at its mark's angle, falling back to the auto text at the left
     * end when no sector matches.
     */
    private void drawWhiteBalanceMark(Canvas canvas) {
        float rotate = -mStartDegrees;
        int num = mWhiteBalanceBitmaps.size();
        if(mShowMark){
            for (int i = 0; i < num; i++) {
                drawRotateBitmap(canvas, mWhiteBalanceBitmaps.get(i), mStartDegrees * 2f * i / (num - 1) + rotate);
            }
        } else {
            if(mRotation == Float.MIN_VALUE) {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
                return;
            }
            // With false, getDescription only returns the label and does not write to
            // ManualSettingManager.
            String description = getDescription(mRotation, false);
            int index = mWhiteBalanceStrings.indexOf(description);

            if(index != -1) {
                drawRotateText(canvas, description, rotate + (mStartDegrees * 2f * index) / (num - 1), mTextMarginTop);
            } else {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
            }
        }
    }

    /**
     * In mark mode the auto text sits at -mStartDegrees, the first icon one mfStartGap to its
     * right and the last icon at mStartDegrees. Otherwise the single current label is placed by
     * its index in mMfStrings.
     */
    private void drawMFMark(Canvas canvas) {
        float rotate = -mStartDegrees;
        if (mMfBitmaps == null)
            return;
        int num = mMfBitmaps.size();
        if (num <= 0)
            return;
        if (mShowMark) {
            for (int i = 0; i < num; i++) {
                if (i == MF_ICON_AUTO_INDEX)
                    drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTopAdjusting);
                else {
                    if (MF_ICON_AUTO_INDEX_SCENARIO_PORTRAINT == i) {
                        rotate += (float) mfStartGap;
                        drawRotateBitmap(canvas, mMfBitmaps.get(i), rotate);
                    } else {
                        if (i == (num - 1))
                            rotate = mStartDegrees;
                        drawRotateBitmap(canvas, mMfBitmaps.get(i), rotate);
                    }
                }
            }
        } else {

            if(mRotation == Float.MIN_VALUE) {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
                return;
            }
            String description = getDescription(mRotation, false);
            int index = mMfStrings.indexOf(description);

            if(index != -1) {
                if (index != 0) {
                    // Index 1 is "0" at mfStartGap - mStartDegrees, and the 100 steps after it
                    // share the remaining 2 * mStartDegrees - mfStartGap. With mStartDegrees 40
                    // and mfStartGap 10, index 51 ("50") gives -40 + 10 + 70 * 50 / 100 = 5.
                    rotate += (float) mfStartGap + (((2 * mStartDegrees) - (float) mfStartGap) * (index - 1)) / (mMfStrings.size() - 2);
                }
                drawRotateText(canvas, description, rotate, mTextMarginTop);
            } else {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
            }
        }
    }

    /**
     * In mark mode with a non-auto first label every label is drawn at even steps. When the first
     * label is the auto text, only the first and last labels are drawn at their even steps, plus
     * the second at -mStartDegrees + shutterStartGap.
     */
    private void drawShutterMark(Canvas canvas) {
        float rotate = -mStartDegrees;
        int num = mShutterStrings.size();
        if (mShowMark) {
            for (int i = 0; i < num; i++) {
                if (!mShutterStrings.get(0).equals(getContext().getResources().getString(R.string.promode_text_auto))) {
                    drawRotateText(canvas, mShutterStrings.get(i), rotate, mTextMarginTopAdjusting);
                } else if (i == 0 || i == num - 1) {
                    drawRotateText(canvas, mShutterStrings.get(i), rotate, mTextMarginTopAdjusting);
                } else if (i == 1) {
                    drawRotateText(canvas, mShutterStrings.get(i), -mStartDegrees + shutterStartGap, mTextMarginTopAdjusting);
                }
                rotate += (mStartDegrees * 2f / (num - 1));
            }
        } else {
            if(mRotation == Float.MIN_VALUE) {
                // Before any rotation is set, the first shutter label is shown at the left end.
                drawRotateText(canvas, mShutterStrings.get(0), rotate, mTextMarginTop);
                return;
            }
            String description = getDescription(mRotation, false);
            int index = mShutterStrings.indexOf(description);

            if(index != -1) {
                drawRotateText(canvas, description, rotate + (mStartDegrees * 2f * index) / (num - 1), mTextMarginTop);
            } else {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
            }
        }
    }

    /**
     * Same layout as the white balance wheel: icons for every value in mark mode, otherwise only
     * the current label at its mark.
     */
    private void drawExpMark(Canvas canvas) {
        float rotate = -mStartDegrees;
        int num = mExpBitmaps.size();
        if(mShowMark) {
            for (int i = 0; i < num; i++) {
                drawRotateBitmap(canvas, mExpBitmaps.get(i), mStartDegrees * 2f * i / (num - 1) + rotate);
            }
        } else {
            if(mRotation == Float.MIN_VALUE) {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
                return;
            }
            String description = getDescription(mRotation, false);
            int index = mExpStrings.indexOf(description);
            if(index != -1) {
                drawRotateText(canvas, description, rotate + (mStartDegrees * 2f * index) / (num - 1), mTextMarginTop);
            } else {
                drawRotateText(canvas, mProSideBarAuto, rotate, mTextMarginTop);
            }
        }
    }

    /**
     * Text labels for every value in mark mode; otherwise only the label for mRotation, or the
     * auto text at the left end when no sector matches.
     */
    private void drawISOMark(Canvas canvas) {
        float f = -mStartDegrees;
        int num = mISOStrings.size();
        if(mShowMark) {
            for (int i = 0; i < num; i++) {
                drawRotateText(canvas, mISOStrings.get(i), mStartDegrees * i * 2f / (num - 1) + f, mTextMarginTopAdjusting);
            }
        } else {
            if(mRotation == Float.MIN_VALUE) {
                drawRotateText(canvas, mProSideBarAuto, f, mTextMarginTop);
                return;
            }
            String description = getDescription(mRotation, false);
            int index = mISOStrings.indexOf(description);
            if(index != -1) {
                drawRotateText(canvas, description, f + (mStartDegrees * 2f * index) / (num - 1), mTextMarginTop);
            } else {
                drawRotateText(canvas, mProSideBarAuto, f, mTextMarginTop);
            }
        }
    }

    /**
     * Mark mode shows three labels: auto at -mStartDegrees, the range's lower bound one mfStartGap
     * to the right and the upper bound at mStartDegrees. Otherwise the label from getDescription,
     * a value scaled to 0..mManualWBStringSize, is parsed and placed with the same spacing as the
     * MF labels.
     */
    private void drawManualWBMark(Canvas canvas) {
        float f = -mStartDegrees;
        if (mShowMark && mManualWBRange != null) {
            drawRotateText(canvas, mProSideBarAuto, f, mTextMarginTopAdjusting);
            f += (float) mfStartGap;
            drawRotateText(canvas, String.valueOf((int)((float)(Float)mManualWBRange.getLower())), f, mTextMarginTopAdjusting);
            f = mStartDegrees;
            drawRotateText(canvas, String.valueOf((int)((float)(Float)mManualWBRange.getUpper())), f, mTextMarginTopAdjusting);
        } else {
            if(mRotation == Float.MIN_VALUE) {
                drawRotateText(canvas, mProSideBarAuto, f, mTextMarginTop);
                return;
            }

            String description = getDescription(mRotation, false);
            if( null == description) {
                Log.e(TAG, "getDescription return null, check it");
                return ;
            }
            // The auto text becomes 0 and stays at -mStartDegrees; a scaled value of 0 is also
            // drawn there.
            int colorTemperature = (description.equals(mProSideBarAuto))?0:Integer.parseInt(description);
            if(colorTemperature != -1) {
                if (colorTemperature != 0) {
                    // With mStartDegrees 40, mfStartGap 10 and scale 10000, the label "5000" gives
                    // -40 + 10 + 70 * 4999 / 9998 = 5.
                    f += (float) mfStartGap + (((2 * mStartDegrees) - (float) mfStartGap) * (colorTemperature - 1)) / (mManualWBStringSize - 2);
                }
                drawRotateText(canvas, description, f, mTextMarginTop);
            } else {
                drawRotateText(canvas, mProSideBarAuto, f, mTextMarginTop);
            }
        }
    }

    /**
     * draw bitmap
     * @param canvas default
     * @param drawBitmap draw bitmap
     * @param degrees rotation degree
     */
    private void drawRotateBitmap(Canvas canvas, Bitmap drawBitmap, float degrees) {
        // Rotating the canvas about the wheel centre and then drawing at the horizontal middle and
        // a fixed top margin places the bitmap on the arc at the given angle; save and restore
        // keep the rotation out of later draws.
        float top = mResources.getDimension(R.dimen.promode_step_top_margin_bitmap);
        canvas.save();
        canvas.rotate(degrees, cX, cY);
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        canvas.drawBitmap(drawBitmap, (getWidth() - drawBitmap.getWidth()) / 2f, top, mWhitePaint);
        canvas.restore();
    }

    /**
     * draw text
     * @param canvas default
     * @param drawText draw string
     * @param degrees rotation degree
     * @param top text top
     */
    private void drawRotateText(Canvas canvas, String drawText, float degrees, float top) {
        // Centres the measured text horizontally and puts its baseline at top plus the text
        // height, so the glyphs hang just below top once the canvas is rotated about the wheel
        // centre.
        canvas.save();
        canvas.rotate(degrees, cX, cY);
        mTextPaint.getTextBounds(drawText, 0, drawText.length(), mBoundsRect);
        canvas.drawText(drawText, (getWidth() - mBoundsRect.width()) / 2f, top + mBoundsRect.height(), mTextPaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (DEBUG) Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (DEBUG) Log.d(TAG, "onFinishInflate");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out only child 0. Its top is t - getTop(), which is 0 once this view's frame is
        // set, so the pointer image starts at this view's top edge and shares the coordinates of
        // (cX, cY).
        View view = getChildAt(0);
        if (view != null) {
            view.layout(l, t - getTop(), r, b);
        }
        viewHeight = getHeight();
    }

    /**
     * @param degrees rotation degree
     */
    public void rotationBarView(float degrees) {
        // The pivot is set on every call, so touch releases, animation frames and
        // setBarViewRotation all turn the pointer about the wheel centre.
        mBarView.setPivotX(cX);
        mBarView.setPivotY(cY);
        mBarView.setRotation(degrees);
    }

    /**
     * Replaces any previous listener; passing null stops the callbacks and, on release, the snap
     * animation.
     */
    public void setOnBigWheelBarChangeListener(OnBigWheelBarChangeListener mOnBigWheelBarChangeListener) {
        this.mOnBigWheelBarChangeListener = mOnBigWheelBarChangeListener;
    }

    /**
     * Callbacks in gesture order: onBigWheelTouchDown for a down on the line,
     * onBigWheelBarChanging for each move, then onBigWheelBarChanged followed by onBigWheelTouchUp
     * on up or cancel.
     */
    public interface OnBigWheelBarChangeListener {
        public void onBigWheelTouchDown(View view);

        public void onBigWheelBarChanging(View view, float rotation);

        public void onBigWheelBarChanged(View view, float rotation);

        public void onBigWheelTouchUp(View view, float rotation);
    }

    public int getTYPE(){
        return TYPE;
    }

    /**
     * return current param string
     * @param rotation compute current rotation degree
     * @param updateSetting update value to camera setting
     * @return current string
     */
    public String getDescription(float rotation, boolean updateSetting) {
        // Finds the label for a rotation with the type's sector search and, when updateSetting is
        // true, writes the matching value to ManualSettingManager. Discrete types return the
        // label, or "" when no sector matches. MF returns the auto text or a percentage from 0 to
        // 100; MANUALWB returns the auto text or the value scaled to 0..mManualWBStringSize;
        // unknown types return "".
        Pair pairString;
        switch (TYPE) {
            case EXPOSURE:
                pairString = getDesInfo(mExpStrings, rotation);
                if (((Integer) pairString.first).intValue() != -1) {
                    if (updateSetting) {
                        Integer valueInt = mExpAllowedValues.get((Integer) pairString.first);
                        ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_METERING, valueInt);
                    }
                }
                break;
            case ISO:
                pairString = getDesInfo(mISOStrings, rotation);
                if (((Integer) pairString.first).intValue() != -1) {
                    if (updateSetting) {
                        int valueInt = mISOAllowedValues.get((Integer) pairString.first).intValue();
                        ManualSettingManager.setValue(ManualSettingManager.ISO, valueInt);
                    }
                }
                break;
            case SHUTTER:
                pairString = getDesInfo(mShutterStrings, rotation);
                if (updateSetting) {
                    long valueL = mShutterAllowedValues.get((Integer) pairString.first).longValue();
                    ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_TIME, valueL);
                }
                break;
            case WB:
                pairString = getDesInfo(mWhiteBalanceStrings, rotation);
                if (updateSetting && ((Integer) pairString.first).intValue() != -1) {
                    int valueInt = mWhiteBalanceAllowedValues.get((Integer) pairString.first).intValue();
                    ManualSettingManager.setValue(ManualSettingManager.WHITE_BALANCE, valueInt);
                }
                break;
            case MF: {
                pairString = getMfDesInfo(rotation);
                if (((Integer)pairString.first).intValue() == 0) {
                    if (updateSetting) {
                        ManualSettingManager.setValue(ManualSettingManager.FOCUS_MODE, 0);
                    }
                } else if (((Integer)pairString.first).intValue() != -1){
                    float value = Float.parseFloat((String) pairString.second);
                    if (updateSetting) {
                        ManualSettingManager.setValue(ManualSettingManager.FOCUS_MODE, 1);
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_FOCUS, value);
                    }
                    float max = (Float) mMfRange.getUpper();
                    float min = (Float) mMfRange.getLower();

                    // With a focus range of 0 to 10, a value of 2.5 becomes (2.5 - 0) * 100 / 10 =
                    // 25, matching the label "25" in mMfStrings.
                    pairString = Pair.create(1, "" + (int)((value - min) * MF_RANGE / (max - min)));
                }
            }
            break;
            case MANUALWB: {
                pairString = getManualWBDesInfo(rotation);
                if (((Integer)pairString.first).intValue() == 0) {
                    if (updateSetting) {
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE, 0);
                    }
                } else if (((Integer)pairString.first).intValue() != -1){
                    float value = Float.parseFloat((String)pairString.second);
                    float max = (Float)mManualWBRange.getUpper();
                    float min = (Float)mManualWBRange.getLower();
                    // Clamped so both the written value and the scaled label stay within the
                    // range.
                    if(value > max)
                        value = max;
                    if(value < min)
                        value = min;
                    if (updateSetting) {
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE, 1);
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE, (int)value);
                    }

                    // With a range of 2000 to 8000 the scale is 8000, so a value of 5000 gives
                    // 8000 * 3000 / 6000 = 4000.
                    value = (mManualWBStringSize * (value - min)) / (max - min);
                    pairString = Pair.create(1, "" + (int)value);
                }
            }
            break;
            default:
                pairString = Pair.create(-1, "");
                break;
        }
        return (String) pairString.second;
    }

    /**
     * Splits the MF arc into three zones: from -mStartDegrees to half of mfStartGap past it is
     * auto (0); up to the full gap is the range's lower bound; beyond that a linear value reaches
     * the upper bound at mStartDegrees. With mStartDegrees 40, mfStartGap 10 and range 0 to 10:
     * -38 is auto, -32 gives 0.0, and 5 gives 10 * (5 - 40) / 70 + 10 = 5. Angles left of
     * -mStartDegrees give -1.
     */
    private Pair<Integer, String> getMfDesInfo(float rotation) {
        if (rotation >= - mStartDegrees && rotation <= (float)mfStartGap / 2f - mStartDegrees)
            return Pair.create(0, mProSideBarAuto);
        else if (rotation > (float)mfStartGap / 2f - mStartDegrees && rotation <= (float)mfStartGap - mStartDegrees)
            return Pair.create(1, mMfRange.getLower() + "");
        else if ( rotation > (float)mfStartGap - mStartDegrees && mfStartGap - mStartDegrees < mStartDegrees) {
            float max = (Float) mMfRange.getUpper();
            float min = (Float) mMfRange.getLower();
            float value = (max -min) * (rotation - (float)mStartDegrees) / (2 * mStartDegrees - mfStartGap) + max;
            return Pair.create(1, value + "");
        }

        return Pair.create(-1, mProSideBarAuto);
    }

    /**
     * find the mark whose sector contains the rotation
     * @param strings current param strings
     * @param rotation compute degree
     * @return mark index and string, or -1 and "" if none matches
     */
    private Pair<Integer, String> getDesInfo(List<String> strings, float rotation) {
        // Each mark owns a half-open sector of width 2 * mStartDegrees / (n - 1) centred on it.
        // With mStartDegrees 40 and five labels, index 0 covers [-50, -30), index 2 covers [-10,
        // 10) and index 4 covers [30, 50). A boundary angle goes to the higher index.
        for (int i = 0; i < strings.size(); i++) {
            float min = -mStartDegrees + 2.f * mStartDegrees * i / (strings.size() - 1) - (float)mStartDegrees/(strings.size() - 1);
            float max = -mStartDegrees + 2.f * mStartDegrees * i / (strings.size() - 1) + (float)mStartDegrees/(strings.size() - 1);
            if (rotation >= min && rotation < max) {
                return Pair.create(i, strings.get(i));
            }
        }
        return Pair.create(-1, "");
    }

    /**
     * Same three zones as getMfDesInfo over the manual white balance range; with no range, every
     * angle gives -1 and the auto text.
     */
    private Pair<Integer, String> getManualWBDesInfo(float rotation) {
        if (mManualWBRange == null)
            return Pair.create(-1, mProSideBarAuto);
        if (rotation >= - mStartDegrees && rotation <= (float)mfStartGap / 2f - mStartDegrees)
            return Pair.create(0, mProSideBarAuto);
        else if (rotation > (float)mfStartGap / 2f - mStartDegrees && rotation <= (float)mfStartGap - mStartDegrees)
            return Pair.create(1, mManualWBRange.getLower() + "");
        else if ( rotation > (float)mfStartGap - mStartDegrees && mfStartGap - mStartDegrees < mStartDegrees) {
            float max = (Float) mManualWBRange.getUpper();
            float min = (Float) mManualWBRange.getLower();
            float value = (max -min) * (rotation - (float)mStartDegrees) / (2 * mStartDegrees - mfStartGap) + max;
            return Pair.create(1, value + "");
        }

        return Pair.create(-1, mProSideBarAuto);
    }

    /**
     * Discrete types snap to the centre of the sector that contains the angle. MF and MANUALWB
     * snap only inside the auto zone, to -mStartDegrees, or inside the lower-bound zone, to
     * mfStartGap - mStartDegrees; angles in the continuous part stay where they were released.
     */
    private void playAdsorptionAnimation(float rotation) {
        switch (TYPE) {
            case EXPOSURE:
                play(mExpStrings, rotation);
                break;
            case ISO:
                play(mISOStrings, rotation);
                break;
            case SHUTTER:
                play(mShutterStrings, rotation);
                break;
            case WB:
                play(mWhiteBalanceStrings, rotation);
                break;
            case MF: {
                if (rotation > - mStartDegrees && rotation <= (float)mfStartGap / 2f - mStartDegrees)
                    playBarViewAnim(rotation, -mStartDegrees);
                else if (rotation > (float)mfStartGap / 2f - mStartDegrees && rotation <= (float)mfStartGap - mStartDegrees)
                    playBarViewAnim(rotation, (float)mfStartGap - mStartDegrees);
                break;
            }
            case MANUALWB: {
                if (rotation > - mStartDegrees && rotation <= (float)mfStartGap / 2f - mStartDegrees)
                    playBarViewAnim(rotation, -mStartDegrees);
                else if (rotation > (float)mfStartGap / 2f - mStartDegrees && rotation <= (float)mfStartGap - mStartDegrees)
                    playBarViewAnim(rotation, (float)mfStartGap - mStartDegrees);
                break;
            }
            default:
                break;
        }
    }

    /**
     * animate the bar to the mark whose sector contains the rotation
     * @param strings all param strings
     * @param rotation compute degree
     */
    private void play(List<String> strings, float rotation) {
        // Uses the same sectors as getDesInfo, so the pointer lands on the mark whose label is
        // shown; if no sector matches, nothing is animated.
        for (int i = 0; i < strings.size(); i++) {
            float min = -mStartDegrees + 2.f * mStartDegrees * i /
                    (strings.size() - 1) - (float)mStartDegrees/(strings.size() - 1);
            float max = -mStartDegrees + 2.f * mStartDegrees * i / (strings.size()
                    - 1) + (float)mStartDegrees/(strings.size() - 1);
            if (rotation >= min && rotation < max) {
                playBarViewAnim(rotation, -mStartDegrees + 2.f * mStartDegrees * i / (strings.size() - 1));
                return;
            }
        }
    }

    /**
     * Runs a 200 ms, non-repeating animation from the current angle to the target and applies each
     * frame through rotationBarView. mRotation is not changed here; it already holds the released
     * angle.
     */
    private void playBarViewAnim(float rotation, float toRotation) {
        ValueAnimator mBarViewAnim = ValueAnimator.ofFloat(rotation, toRotation);
        mBarViewAnim.setDuration(200L);
        mBarViewAnim.setRepeatCount(0);
        mBarViewAnim.setRepeatMode(ValueAnimator.RESTART);
        mBarViewAnim.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (mBarView != null && value != null)
                rotationBarView(((Float) value));
        });
        mBarViewAnim.start();
    }

    /**
     * setup BigWheel UI mode
     * @param mShowMark true: all param mark   false: mini param mark
     */
    public void setmShowMark(boolean mShowMark) {
        // Takes effect on the next draw of the marks.
        this.mShowMark = mShowMark;
    }

    /**
     * switch the wheel line between adjusting and normal look
     * @param showLongerLine true: adjusting stroke and full white   false: normal stroke and half white dash line
     */
    public void showLongerLine(boolean showLongerLine) {
        // Changes only the paints, so the new stroke and colour show on the next draw.
        mWhitePaint.setStrokeWidth(showLongerLine?mStrokeWidthAdjusting:mStrokeWidth);
        mDashLineWhitePaint.setStrokeWidth(showLongerLine?mStrokeWidthAdjusting:mStrokeWidth);
        mDashLineWhitePaint.setColor(showLongerLine?mWhitePaintColor:mWhitePaintColor50);
    }

    /**
     * Pointer image drawn as the wheel's rotating child. It holds a normal and a pressed bitmap
     * and picks one from the last touch action passed to setCurrentState: down or move show the
     * pressed bitmap, any other action the normal one.
     */
    public class BigBarView extends AppCompatImageView {
        private static final int RES_ID = 0;
        private static final int PRESSED_RED_ID = 1;
        private Bitmap mBitmap = null;
        /**
         * Starts at -1, which falls to the default branch in onDraw and shows the normal bitmap.
         */
        private int CURRENT_STATE = -1;
        /**
         * Slot RES_ID holds the normal bitmap and slot PRESSED_RED_ID the pressed one; resID keeps
         * the resource ids in the same slots.
         */
        private final Bitmap[] mSelector = new Bitmap[2];
        private final int[] resID = new int[2];
        private Paint mPaint;
        private PorterDuffXfermode mXfermode = null;
        private final PaintFlagsDrawFilter mPaintFlagsDrawFilter;

        /**
         * The constructor initBarView uses; it leaves mPaint null, and Canvas.drawBitmap accepts a
         * null paint.
         */
        public BigBarView(Context context) {
            super(context);
            mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        public BigBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
            mPaint.setXfermode(mXfermode);
            mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        public BigBarView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        public void setPressedDrawableID(int mdrawableID) {
            resID[PRESSED_RED_ID] = mdrawableID;
            mSelector[PRESSED_RED_ID] = BitmapFactory.decodeResource(getResources(), mdrawableID);
            invalidate();
        }

        public void setDrawableID(int mdrawableID) {
            resID[RES_ID] = mdrawableID;
            mSelector[RES_ID] = BitmapFactory.decodeResource(getResources(), mdrawableID);
            invalidate();
        }

        /**
         * Redraws only when the state changes, so a run of move events causes a single redraw.
         */
        public void setCurrentState(int state) {
            if (state != CURRENT_STATE) {
                CURRENT_STATE = state;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Log.d(TAG, "onDraw bitmap");
            super.onDraw(canvas);
            // Draws nothing unless both bitmaps are present and not recycled.
            if (mSelector[RES_ID] == null || mSelector[RES_ID].isRecycled() || mSelector[PRESSED_RED_ID] == null || mSelector[PRESSED_RED_ID].isRecycled())
                return;
            switch (CURRENT_STATE) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mBitmap = mSelector[PRESSED_RED_ID];
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                default:
                    mBitmap = mSelector[RES_ID];
                    break;
            }
            canvas.setDrawFilter(mPaintFlagsDrawFilter);
            // The bitmap is centred horizontally at the outer view's slider top margin; its
            // position on the wheel comes from this view's own rotation about (cX, cY).
            canvas.drawBitmap(mBitmap, (getWidth() - mBitmap.getWidth()) / 2f, mBigBarViewFromTop, mPaint);
        }
    }

    /**
     * Fixed slots in mMfBitmaps, filled in this order by initMFMark and checked by drawMFMark.
     */
    private static final int MF_ICON_AUTO_INDEX = 0;
    private static final int MF_ICON_AUTO_INDEX_SCENARIO_PORTRAINT = 1;
    private static final int MF_ICON_AUTO_INDEX_SCENARIO_LANDSCAPE = 2;
}
