/*
 * Draws the camera mode titles on a transparent SurfaceView placed above other views, and turns
 * swipes and taps on it into mode changes sent to an OnModeSelectedListener. The titles run in a
 * horizontal row on phones, or stack down the right edge in the vertical (pad) layout. init picks
 * the mode ids and titles from feature flags, multi-window and secure-camera state, then measures
 * the titles. surfaceChanged stores the surface size, lays out one rect per title centred on the
 * selected index, and paints either the list or a single boxed title. A scroll posts
 * AnimationExecutor to a HandlerThread made in surfaceCreated; it redraws frames from a
 * TanslateXAnimation that the UI thread can replace mid-run. mProcessing marks that run, and while
 * it is set taps, setModeIndex and front-light redraws are ignored. Drawing needs the surface to
 * exist (surfaceCreated to surfaceDestroyed), and titles appear only while mShown; otherwise the
 * surface is cleared.
 */
package com.syteza.camera.ui.mode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.ModuleManager;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.ui.IModeBarView;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.util.AccessibilityHelper;

public class ModeScrollerView extends SurfaceView implements SurfaceHolder.Callback, IModeBarView {
    private static final Log.Tag TAG = new Log.Tag("ModeScrollerView");


    /**
     * Sentinel that getNextModeId and getPreviousModeId return instead of a mode id when there is
     * no neighbour; the swipe handler checks for it before scrolling.
     */
    public static final int INVALID_MODE_INDEX = -1;

    /**
     * Frame period in milliseconds for AnimationExecutor. The loop also runs two periods past the
     * animation's duration, so the final frame still gets a pass.
     */
    private static final long INTERVAL_TIME = 14L;

    /**
     * Read once per process. It sets the default of mViewOrientationVertical and skips the
     * bottom-margin update in surfaceCreated.
     */
    private static final boolean PAD_COMPATIBLE = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE);


    /**
     * Current scroll animation, used for both axes. scrollXTo and scrollYTo create and cancel it
     * on the calling thread, and AnimationExecutor reads it on the worker thread and sets it to
     * null when its loop ends.
     */
    private TanslateXAnimation mTanslateXAnimation;
    /**
     * Parallel to mModesTitles: entry i of this array, mModesTitles, mTitlesWidth,
     * mTittlePositions and mAnimaPositions all describe the same mode.
     */
    private int[] mModeIds;

    /**
     * Index into mModeIds of the selected mode. Every layout is centred on this entry.
     */
    private int mCurrentModeIndex;
    /**
     * Starts at -1 until setCurrentModuleId is called. init looks this id up to set
     * mCurrentModeIndex.
     */
    private int mCurrentModuleId = -1;

    /**
     * Gates touch handling in onTouchEvent and the gesture listener. The draw methods clear the
     * surface instead of drawing while it is false.
     */
    private boolean mShown = false;
    private boolean mSwipeEnabled = true;

    /**
     * Parallel to mMoreModesTitles. Mode ids not found in mModeIds are looked up here by
     * setModeIndex and shown as a single title.
     */
    private final int[] mMoreModeIds = ModuleManager.MORE_MODE_IDS;
    private String[] mModesTitles;
    private String[] mMoreModesTitles;
    /**
     * Index held before a scroll onto the last entry, restored by onModeListDisappeared; -1 means
     * nothing is held.
     */
    private int mLastModeIndex = -1;
    /**
     * Rotation in degrees. Titles are counter-rotated by it. In the phone layout, values where
     * mOrientation % 180 == 90 clear the surface and make taps return false.
     */
    private int mOrientation;
    /**
     * Non-null while a single boxed title replaces the list. getNextModeId and getPreviousModeId
     * then return the sentinel, and taps only test the box.
     */
    private String mSingleTitle;
    private boolean mFrontLightMode;
    /**
     * True only between surfaceCreated and surfaceDestroyed; every draw method returns at once
     * when it is false.
     */
    private boolean mSurfaceAvaliable;

    private Paint mTitlePaint;

    /**
     * Created anew in each surfaceCreated and quit in surfaceDestroyed; AnimationExecutor runs on
     * its looper.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Compared in onMultiWindowModeChanged so init reruns only when the value really changes.
     */
    private volatile boolean mIsMultiWindowMode = false;

    /**
     * Set when AnimationExecutor is posted and again when it starts, and cleared when it ends or
     * the surface is destroyed. While true, new scrolls only swap the animation object instead of
     * posting again.
     */
    private boolean mProcessing;
    /**
     * Taken at the 13dp size set in init and not refreshed when the draw methods change the text
     * size, so every baseline below is centred with these metrics.
     */
    private Paint.FontMetricsInt mFontMetrics;
    private int mFontWeightAdjustment;
    private int mWidth;
    private int mHeight;
    private RectF mSingleTitleBgRectF;
    private Paint mSingleTitleBgPaint;
    private OnModeSelectedListener mListener;
    /**
     * Per-title rects in view coordinates for the resting layout. They are rebuilt by
     * updateTittlesXPositions or updateTittlesYPositions, used for drawing, and used for
     * hit-testing in onSingleTapUp.
     */
    private Rect[] mTittlePositions;
    /**
     * Scratch rects rebuilt on every animation frame from the animated position of the first
     * title.
     */
    private Rect[] mAnimaPositions;
    /**
     * Widths measured at the 13dp init size. The layout uses them even when the selected title is
     * drawn larger.
     */
    private float[] mTitlesWidth;
    /**
     * Three-stop colour lists for the LinearGradient shaders in the vertical layout. The selected
     * list repeats one colour, and the dark unselected list is used in front-light mode.
     */
    private int[] mSelectedGradientColors = new int[]{0xFFEAAA09, 0xFFEAAA09, 0xFFEAAA09};
    private int[] mUnSelectedTopGradientColors = new int[]{0x00000000, 0x80FFFFFF, 0xFFFFFFFF};
    private int[] mUnSelectedTopGradientColorsDark = new int[]{0x00000000, 0x80000000, 0x7F000000};

    /**
     * Text sizes in dp, converted with TypedValue.applyDimension at draw time.
     */
    private static final int MODE_TITLE_TEXT_SIZE_PHONE = 13;
    private static final int MODE_TITLE_TEXT_SIZE_PAD = 16;
    private static final int MODE_TITLE_TEXT_SIZE_PAD_SELECTED = 16;
    private static final int MODE_TITLE_TEXT_SIZE_DEFAULT = 13;
    private static final int MODE_TITLE_TEXT_SIZE_PHONE_SELECTED = 14;
    private static final int MODE_TITLE_TEXT_SIZE_PHONE_SINGLE = 12;
    /**
     * Swipe distance in pixels. A move must travel farther than this from the down point before
     * onScroll switches mode.
     */
    private int mSlop;
    /**
     * Extra padding added to each title's measured width, or to the line height in the vertical
     * layout, so neighbouring rects sit width plus mSpace apart.
     */
    private int mSpace;
    /**
     * Recomputed on every frame by updateExecutorDuration, so a scroll that starts mid-run extends
     * the loop.
     */
    private long mExecutorDuration;
    private boolean mIsSecureCamera;
    /**
     * Lets onConfigurationChanged skip work when the layout orientation has not changed.
     */
    private int mLastLayoutOrientation;

    private GestureDetector mGestureDetector;
    /**
     * Turns gestures into mode changes. A swipe counts only within 500 ms of its down event. The
     * offset is measured from the stored down event, not from the previous move, so once past
     * mSlop each further move inside the window steps another mode.
     */
    private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private static final int SWIPE_TIME_OUT_MS = 500;
        private MotionEvent mDown;

        @Override
        public boolean onDown(MotionEvent e) {
            // Kept as a copy because the framework reuses MotionEvent objects after dispatch,
            // while onScroll compares every later move against this one.
            mDown = MotionEvent.obtain(e);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls that start with no stored down event, or more than 500 ms after it, are
            // ignored.
            if (mDown == null || e2.getEventTime() - mDown.getDownTime() > SWIPE_TIME_OUT_MS) {
                return false;
            }
            if (!mSwipeEnabled) {
                return false;
            }
            int delta;
            // Only the axis the titles run along matters: Y in the vertical layout, X otherwise.
            if (mViewOrientationVertical) {
                delta = (int) (e2.getY() - mDown.getY());
            } else {
                delta = (int) (e2.getX() - mDown.getX());
            }
            // Only ACTION_MOVE events can switch modes; anything else falls through to the default
            // handling.
            if (e2.getActionMasked() != MotionEvent.ACTION_MOVE) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // A positive offset (finger moving right or down) picks the previous mode, a negative
            // one the next. With mSlop 20, a drag of +30 px goes back one mode, while a drag of 15
            // px falls through.
            if (Math.abs(delta) > mSlop) {
                if (delta > 0) {
                    int modeId = getPreviousModeId();
                    // The scroll happens first and the listener is told second. At the ends of the
                    // list the sentinel stops both, unless the vertical layout wraps in
                    // getNextModeId.
                    if (mListener != null && modeId != INVALID_MODE_INDEX) {
                        scrollToPrevious();
                        mListener.onModeChanged(modeId);
                    }

                } else if (delta < 0) {
                    int modeId = getNextModeId();
                    if (mListener != null && modeId != INVALID_MODE_INDEX) {
                        scrollToNext();
                        mListener.onModeChanged(modeId);
                    }
                }
            } else {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored while an animation runs, when swiping is off, when hidden, or when
            // the rotation is not a multiple of 180.
            if (mProcessing || !mSwipeEnabled || !mShown || mOrientation % 180 != 0) {
                return false;
            }

            // In single-title mode the box is the only target. A tap inside it with a listener set
            // clears the title, reports the sub-mode exit and redraws the list. Any other tap is
            // consumed without effect.
            if (mSingleTitle != null) {

                if (mSingleTitleBgRectF != null && mSingleTitleBgRectF.contains(e.getX(), e.getY())) {
                    if (mListener != null) {
                        mSingleTitle = null;
                        mListener.onSubModeExit();
                        showModeTitles();
                        return true;
                    }
                }
                return true;
            }

            // Hit-tests the resting title rects. A tap on the already selected title is consumed
            // but changes nothing.
            Point center = new Point((int) e.getX(), (int) e.getY());
            if (mTittlePositions != null) {
                for (int i = 0; i < mTittlePositions.length; i++) {
                    if (mTittlePositions[i].contains(center.x, center.y)) {
                        if (mListener != null && mCurrentModeIndex != i) {
                            if (mViewOrientationVertical) {
                                scrollYTo(i);
                            } else {
                                scrollXTo(i);
                            }
                            mListener.onModeChanged(mModeIds[i]);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * True for the vertical (pad) layout. It is set from PAD_COMPATIBLE before any constructor
     * body runs, and onMultiWindowModeChanged turns it off in multi-window mode.
     */
    private boolean mViewOrientationVertical = PAD_COMPATIBLE;

    /**
     * Each constructor ends in init, which reads resources and builds the title arrays before any
     * surface callback can arrive.
     */
    public ModeScrollerView(Context context) {
        super(context);
        init();
    }

    public ModeScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModeScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ModeScrollerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A disabled view consumes every touch without dispatching it, so neither the gesture detector
     * nor children see it.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The layout axis is updated on every call, but init reruns only when the multi-window state
     * actually flips. Rerunning init reselects the mode list, for example the minimal list in
     * multi-window mode.
     */
    public void onMultiWindowModeChanged(boolean isMultiWindowMode) {
        Log.d(TAG, " == [setMultiWindowMode]: multiwindow:" + isMultiWindowMode+" obj:"+this.hashCode());
        mViewOrientationVertical = PAD_COMPATIBLE && !isMultiWindowMode;
        if (isMultiWindowMode != mIsMultiWindowMode) {
            mIsMultiWindowMode = isMultiWindowMode;
            Log.d(TAG, "[setMultiWindowMode]  updateView:");
            init();
            postInvalidate();
        }
    }

    /**
     * Rerunning init relocates the selected index from the new module id; an unchanged id does
     * nothing.
     */
    public void setCurrentModuleId(int moduleId) {
        if (mCurrentModuleId != moduleId) {
            mCurrentModuleId = moduleId;
            init();
        }
    }

    /**
     * Rebuilds all derived state in order: pick the mode set, locate the selected index, set up
     * the surface holder and paint, then measure titles and allocate rect arrays. It runs again
     * after every change in multi-window state, module id or secure-camera flag.
     */
    private void init() {
        setZOrderOnTop(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        Log.d(TAG, "init mIsMultiWindowMode:" + mIsMultiWindowMode);
        // The AOSP-mode feature or multi-window mode always wins and gives the minimal list.
        // Otherwise the vertical layout chooses among the pad lists, and the phone layout uses its
        // default list.
        if (AppFeatures.supported(AppFeatures.Feature.AOSP_MODE) || mIsMultiWindowMode) {
            mModesTitles = getResources().getStringArray(R.array.camera_modes_entries_cta);
            mModeIds = ModuleManager.MINIMUM_MODES;
        } else if (mViewOrientationVertical) {
            if (AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CENTER)) {
                // In the portrait-centre branch, the secure-camera flag and the region checks in
                // ApiHelper all select the pad list without interconnect.
                if (ApiHelper.isRow() || ApiHelper.isPrcCommercial() || mIsSecureCamera) {
                    mModeIds = ModuleManager.PAD_DEFAULT_MODES_WITHOUT_INTERCONNECT;
                    mModesTitles = getResources().getStringArray(R.array.camera_modes_entries_pad_without_inter);
                } else {
                    mModeIds = ModuleManager.PAD_MODES_WITH_PORTRAIT_CENTER;
                    mModesTitles = getResources().getStringArray(R.array.camera_modes_entries_pad_with_portait_center);
                }
            } else if (AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA)) {
                mModeIds = ModuleManager.PAD_DEFAULT_MODES_WITH_WIDE;
                mModesTitles = getResources().getStringArray(R.array.camera_modes_entries_pad);
            } else {
                mModeIds = ModuleManager.PAD_DEFAULT_MODES;
                mModesTitles = getResources().getStringArray(R.array.camera_modes_entries_pad_without_wide);
            }
            mMoreModesTitles = getResources().getStringArray(R.array.camera_more_modes_entries);

        } else {
            mModesTitles = getResources().getStringArray(R.array.camera_modes_entries);
            mMoreModesTitles = getResources().getStringArray(R.array.camera_more_modes_entries);
            mModeIds = ModuleManager.PHONE_DEFAULT_MODES;
        }


        // In multi-window mode, any module other than 0 and 1 falls back to module 0.
        int moduleId = mCurrentModuleId;
        boolean cancel = mCurrentModuleId != 0 && mCurrentModuleId != 1;
        if (mIsMultiWindowMode && cancel) {
            moduleId = 0;
        }
        // Every entry matching the module id sets the index and content description. If none
        // matches, mCurrentModeIndex keeps its previous value (0 on first use).
        for (int i = 0; i < mModeIds.length; i++) {
            if (moduleId == mModeIds[i]) {
                mCurrentModeIndex = i;
                setContentDescription(mModesTitles[i] + " " + getContext().getResources().getString(R.string.cvaa_mode_switch_desc));
            }
        }
        Log.d(TAG, "init : " + mModesTitles.length);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Titles are measured at 13dp; the draw methods later resize the paint per title.
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        mTitlePaint.setShadowLayer(4, 0, 2, 0x7F000000);
        mFontMetrics = mTitlePaint.getFontMetricsInt();

        mTitlesWidth = new float[mModesTitles.length];
        for (int i = 0; i < mTitlesWidth.length; i++) {
            mTitlesWidth[i] = mTitlePaint.measureText(mModesTitles[i]);
        }
        // The row height for the vertical layout is the full font box, bottom minus top, at the
        // 13dp size.
        if (mViewOrientationVertical) {
            mTitlesHeight = mFontMetrics.bottom - mFontMetrics.top;
        }
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // Both arrays start with null entries. They are filled by the layout methods, first from
        // surfaceChanged or a show call.
        mTittlePositions = new Rect[mModesTitles.length];
        mAnimaPositions = new Rect[mModesTitles.length];
        // Pixel sizes from resources: the swipe threshold and the per-title padding.
        mSlop = getResources().getDimensionPixelSize(R.dimen.mode_change_slop);
        mSpace = getResources().getDimensionPixelSize(R.dimen.mode_change_space);
        mSingleTitleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Reruns init so the pad list reflects the flag. surfaceDestroyed later resets the flag to
     * false without rerunning init.
     */
    public void setIsSecureCamera(boolean isSecureCamera) {
        if (mIsSecureCamera != isSecureCamera) {
            mIsSecureCamera = isSecureCamera;
            init();
            postInvalidate();
        }
    }

    private String cropModeTextLength(String title, int titlesWidth, int size) {
        String cropTitle = title.substring(0, title.length() - size);
        int width = (int) mTitlePaint.measureText(cropTitle);
        if (width > titlesWidth - 60) {
            cropTitle = cropModeTextLength(cropTitle, titlesWidth, size);
        }
        return cropTitle;
    }

    /**
     * Applies the system font weight adjustment to the default typeface, not to the paint's
     * already adjusted one, so repeated calls do not add it up. For example, weight 400
     * with an adjustment of 300 gives 700. The result is clamped to 1..1000, the range
     * Typeface.create accepts.
     */
    private Typeface createTypeFace() {
        Typeface typeface = Typeface.DEFAULT;
        int weight = Typeface.NORMAL;
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        // Read on each call, and the draw methods call this once per title, so a changed setting
        // shows on the next frame. A missing setting counts as 0.
        mFontWeightAdjustment = Settings.Secure.getInt(
                getContext().getContentResolver(), "font_weight_adjustment", 0);
        weight = typeface.getWeight() + mFontWeightAdjustment;
        weight = Math.max(1, weight);
        weight = Math.min(1000, weight);
        // Keeps only the italic bit of the default style, so the result differs from the default
        // only in weight.
        int italicStyle = typeface.getStyle() & Typeface.ITALIC;
        boolean italic = italicStyle != 0 ? true : false;
        return Typeface.create(typeface, weight, italic);
    }

    /**
     * Starts a fresh worker thread for animations on each surface creation and marks the surface
     * drawable. In the horizontal layout it also sets the bottom margin for landscape or portrait,
     * which requires FrameLayout parameters.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        mWorkThread = new HandlerThread("ModeScrollerView");
        mWorkThread.start();
        Looper looper = mWorkThread.getLooper();
        if (looper != null) {
            mWorkHandler = new Handler(looper);
        }
        mSurfaceAvaliable = true;

        if (!PAD_COMPATIBLE) {
            ViewGroup.LayoutParams params = getLayoutParams();
            ((FrameLayout.LayoutParams) params).bottomMargin = MultiDisplayManagerKt.isLandscapeView(getContext()) ? getResources().getDimensionPixelSize(R.dimen.mode_scroller_margin_land) : getResources().getDimensionPixelSize(R.dimen.mode_scroller_margin);
        }
    }

    /**
     * Stores the new surface size, rebuilds the title rects around the current index, then paints
     * the single title if one is set, otherwise the full list.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mWidth = width;
        mHeight = height;
        Log.d(TAG, "surfaceChanged");
        if (mViewOrientationVertical) {
            updateTittlesYPositions(mCurrentModeIndex);
        } else {
            updateTittlesXPositions(mCurrentModeIndex);
        }
        if (!TextUtils.isEmpty(mSingleTitle)) {
            if (mViewOrientationVertical) {
                drawSingleTitlePad();
            } else {
                drawSingleTitle();
            }
        } else {
            if (mViewOrientationVertical) {
                drawTitlesPad();
            } else {
                drawTitles();
            }
        }

    }

    /**
     * Centres the selected title horizontally, then chains rects outward in both directions.
     * Example: mWidth 1080, mHeight 200, widths 60/80/50, mSpace 40, index 1. Title 1 gets left
     * 540-60=480 and right 600. Title 2 gets 600..690, and title 0 gets 380..480. Top and bottom
     * are mHeight/2 ± mWidth/2, so each rect is mWidth tall and a tap anywhere in the view's
     * height can hit a title.
     */
    private void updateTittlesXPositions(int currentModeIndex) {
        int verticalPadding = mHeight / 2;
        int horizontalPadding = mWidth / 2;
        float currentTitleWidth = mTitlesWidth[currentModeIndex];

        int left = (int) (horizontalPadding - ((currentTitleWidth + mSpace) / 2));
        int top = verticalPadding - mWidth / 2;
        int right = (int) (horizontalPadding + ((currentTitleWidth + mSpace) / 2));
        int bottom = verticalPadding + mWidth / 2;

        mTittlePositions[currentModeIndex] = new Rect(left, top, right, bottom);

        if (currentModeIndex < mModesTitles.length - 1) {
            for (int i = currentModeIndex + 1; i < mModesTitles.length; i++) {
                left = mTittlePositions[i - 1].right;
                right = ((int) mTitlesWidth[i]) + left + mSpace;
                mTittlePositions[i] = new Rect(left, top, right, bottom);
            }

        }

        if (currentModeIndex > 0) {
            for (int i = currentModeIndex - 1; i >= 0; i--) {
                right = mTittlePositions[i + 1].left;
                left = right - ((int) mTitlesWidth[i]) - mSpace;
                mTittlePositions[i] = new Rect(left, top, right, bottom);
            }
        }
    }

    /**
     * Set only when the vertical layout is active during init.
     */
    private float mTitlesHeight;

    /**
     * Vertical twin of the horizontal layout: every rect spans the full width, and rows are line
     * height plus mSpace tall. Example: mHeight 1000, line height 30, mSpace 50. The selected row
     * is 460..540, the next one 540..620, and the one before 380..460.
     */
    public void updateTittlesYPositions(int currentModeIndex) {
        int verticalPadding = mHeight / 2;
        float currentTitleHeight = mTitlesHeight;

        int left = 0;
        int top = (int) (verticalPadding - ((currentTitleHeight + mSpace) / 2));
        int right = mWidth;
        int bottom = (int) (verticalPadding + ((currentTitleHeight + mSpace) / 2));

        mTittlePositions[currentModeIndex] = new Rect(left, top, right, bottom);

        if (currentModeIndex < mModesTitles.length - 1) {
            for (int i = currentModeIndex + 1; i < mModesTitles.length; i++) {
                top = mTittlePositions[i - 1].bottom;
                bottom = ((int) mTitlesHeight) + top + mSpace;
                mTittlePositions[i] = new Rect(left, top, right, bottom);
            }

        }

        if (currentModeIndex > 0) {
            for (int i = currentModeIndex - 1; i >= 0; i--) {
                bottom = mTittlePositions[i + 1].top;
                top = bottom - ((int) mTitlesHeight) - mSpace;
                mTittlePositions[i] = new Rect(left, top, right, bottom);
            }
        }
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        mListener = listener;
    }

    /**
     * While shown, every event is consumed no matter what the detector returns; when hidden the
     * view declines touches.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mShown) {
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    /**
     * Stops drawing and clears mProcessing so a later scroll can post again. quitSafely lets the
     * worker finish messages already due, and any frames left in a running loop return early
     * because the surface is marked unavailable.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        mSurfaceAvaliable = false;
        mProcessing = false;
        mIsSecureCamera = false;
        mWorkThread.quitSafely();
    }

    /**
     * Drops any pending visibility redraw so it cannot repaint afterwards, then clears the surface
     * once. It relies on lockCanvas returning null when no surface is available.
     */
    public void clearTitles() {
        removeCallbacks(mVisiabilityRunnable);
        Canvas c = getHolder().lockCanvas();
        if (c != null) {
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(c);
        }
    }

    /**
     * Paints the horizontal row at rest. Each title is centred in its rect, with the selected one
     * in the selected colour at 14dp. Rotations where mOrientation % 180 == 90 clear the surface
     * instead.
     */
    private void drawTitles() {
        if (!mSurfaceAvaliable) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();

        if (canvas == null) {
            return;
        }
        if (!mShown || mOrientation % 180 == 90) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        Log.d(TAG, "drawTitles : " + "size:" + mModesTitles.length);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < mModesTitles.length; i++) {
            String title = mModesTitles[i];
            // Baseline that puts the text box's middle at the rect's middle. Example: rect
            // -440..640 and metrics top -40, bottom 10 give (200 + 30) / 2 = 115. The text then
            // spans 75..125, centred on 100.
            int startY = (mTittlePositions[i].bottom + mTittlePositions[i].top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            if (mCurrentModeIndex == i) {
                mTitlePaint.setColor(getResources().getColor(mFrontLightMode?R.color.mode_item_selected_text_color_dark:R.color.mode_item_selected_text_color, null));
                mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PHONE_SELECTED, getResources().getDisplayMetrics()));
            } else {
                mTitlePaint.setColor(getResources().getColor(mFrontLightMode?R.color.mode_item_text_color_dark:R.color.mode_item_text_color, null));
                mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PHONE, getResources().getDisplayMetrics()));
            }
            mTitlePaint.setTextAlign(Paint.Align.CENTER);
            mTitlePaint.setTypeface(createTypeFace());
            int willDrawY = startY;

            // Rotates about the title's own centre so the text stays upright for the device
            // rotation. The reverse rotation restores the canvas before the next title.
            canvas.rotate(-mOrientation, mTittlePositions[i].centerX(), mTittlePositions[i].centerY());
            canvas.drawText(title, mTittlePositions[i].centerX(), willDrawY, mTitlePaint);
            canvas.rotate(mOrientation, mTittlePositions[i].centerX(), mTittlePositions[i].centerY());
        }

        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Worker-thread frame loop. Each pass draws the current animation position, and marks the
     * animation done with a full redraw once it reaches its target. It sleeps out the rest of each
     * 14 ms frame and stops two frames after the possibly extended duration. It then draws the
     * resting layout, drops the animation and clears mProcessing.
     */
    private Runnable AnimationExecutor = new Runnable() {
        public void run() {
            Log.d(TAG, "AnimationExecutor.run() : ");
            mProcessing = true;
            final long startTime = System.currentTimeMillis();
            updateExecutorDuration(startTime);
            long itemStart = System.currentTimeMillis();
            // Example: a 300 ms animation starting with the executor keeps the loop going until
            // 328 ms after startTime.
            while (itemStart < startTime + mExecutorDuration + INTERVAL_TIME * 2) {
                if (mTanslateXAnimation != null) {
                    // A finished or cancelled animation draws nothing; the loop just idles until
                    // its end time, unless a new scroll swaps in a fresh animation.
                    if (mTanslateXAnimation.hasDone() || mTanslateXAnimation.hasCanceled()) {
                    } else {
                        if (!mTanslateXAnimation.isRunning()) {
                            mTanslateXAnimation.running();
                            Log.d(TAG, "running");
                        }
                        int tanslateValue = mTanslateXAnimation.getTanslateValue();
                        if (mViewOrientationVertical) {
                            drawYAnimaTitles(tanslateValue);
                        } else {
                            drawXAnimaTitles(tanslateValue);
                        }
                        // The run ends only on an exact match with the animation's target value,
                        // and then draws the resting layout straight away.
                        if (tanslateValue == mTanslateXAnimation.mToX) {
                            mTanslateXAnimation.done();
                            if (mViewOrientationVertical) {
                                drawTitlesPad();
                            } else {
                                drawTitles();
                            }
                            Log.d(TAG, "done");
                        }

                    }

                }
                long now = System.currentTimeMillis();
                // Sleeps only for what remains of the 14 ms period. A frame that took longer is
                // followed at once by the next.
                long l = INTERVAL_TIME - (now - itemStart);
                if (INTERVAL_TIME > now - itemStart) {
                    try {
                        Thread.sleep(l);
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                itemStart = System.currentTimeMillis();
                // Recomputed every pass because a scroll on another thread may have replaced the
                // animation, which moves the end time.
                updateExecutorDuration(startTime);
            }

            if (mViewOrientationVertical) {
                drawTitlesPad();
            } else {
                drawTitles();
            }
            // Cleared after the final redraw so the next scroll starts from the resting rects, not
            // from a stale animation value.
            mTanslateXAnimation = null;
            mProcessing = false;
            Log.d(TAG, "AnimationExecutor.run() : end");

        }
    };
    /**
     * Posted by setTitleVisibility on the view's thread. It repaints the single title, or relays
     * out and repaints the list unless an animation is running, since the executor's final redraw
     * covers that case.
     */
    private Runnable mVisiabilityRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mSingleTitle)) {
                if (mViewOrientationVertical) {
                    drawSingleTitlePad();
                } else {
                    drawSingleTitle();
                }
            } else {
                if (!mProcessing) {
                    if (mViewOrientationVertical) {
                        updateTittlesYPositions(mCurrentModeIndex);
                        drawTitlesPad();
                    } else {
                        updateTittlesXPositions(mCurrentModeIndex);
                        drawTitles();
                    }
                }
            }
        }
    };

    /**
     * Draws the boxed single title for the horizontal layout. The box is the text width plus 39 px
     * wide and 69 px tall, centred, drawn as an outline and then a fill. Example: mWidth 1080,
     * mHeight 200 and text 150 px give a box 445..634 by 65..134. The box rect is kept as the tap
     * target for onSingleTapUp.
     */
    private void drawSingleTitle() {
        if (!mSurfaceAvaliable) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        if (!mShown || mOrientation % 180 == 90) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        Log.d(TAG, "drawSingleTitle : ");
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mTitlePaint.setColor(getResources().getColor(R.color.mode_title_text_color, null));
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PHONE_SINGLE, getResources().getDisplayMetrics()));
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        int length = (int) mTitlePaint.measureText(mSingleTitle);
        int width = length + 39;
        mSingleTitleBgRectF = new RectF((mWidth - width) / 2, (mHeight - 69) / 2, (mWidth + width) / 2, (mHeight + 69) / 2);
        mSingleTitleBgPaint.setStyle(Paint.Style.STROKE);
        mSingleTitleBgPaint.setColor(0x88FFFFFF);
        mSingleTitleBgPaint.setStrokeWidth(2);
        canvas.drawRoundRect(mSingleTitleBgRectF, 39, 39, mSingleTitleBgPaint);

        mSingleTitleBgPaint.setStyle(Paint.Style.FILL);
        mSingleTitleBgPaint.setColor(0x33000000);
        canvas.drawRoundRect(mSingleTitleBgRectF, 39, 39, mSingleTitleBgPaint);
        canvas.rotate(-mOrientation, mWidth / 2, mHeight / 2);
        // The baseline comes from the init-size ascent and descent, not from the 12dp size just
        // set.
        int singleWillDrawY = (mHeight - mFontMetrics.descent - mFontMetrics.ascent) / 2;
        canvas.drawText(mSingleTitle, mWidth / 2, singleWillDrawY, mTitlePaint);
        canvas.rotate(mOrientation, mWidth / 2, mHeight / 2);


        getHolder().unlockCanvasAndPost(canvas);

    }

    /**
     * Paints the vertical list at rest. Each title is right-aligned to the view's edge, shaded by
     * a gradient, and counter-rotated for the device orientation. For the selected title it also
     * updates the accessibility description, hopping to the UI thread when called from the
     * animation worker.
     */
    private void drawTitlesPad() {
        if (!mSurfaceAvaliable) {
            Log.i(TAG, "surface unavaliable return");
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            Log.i(TAG, "canvas is null return");
            return;
        }
        if (!mShown) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
            Log.i(TAG, "not show return");
            return;
        }
        Log.i(TAG, "drawTitlesPad : mCurrentModeIndex = " + mCurrentModeIndex);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < mModesTitles.length; i++) {
            String title = mModesTitles[i];
            if (mCurrentModeIndex == i) {
                mTitlePaint.setColor(getResources().getColor(mFrontLightMode?R.color.mode_item_selected_text_color_dark:R.color.mode_item_selected_text_color, null));
                mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PAD, getResources().getDisplayMetrics()));

                String speakSting = title + " " + getContext().getResources().getString(R.string.cvaa_mode_switch_desc);
                // This method also runs on the animation worker thread. Content description and
                // speech must go through the UI thread, which assumes the context is an Activity.
                if (isMainThread()) {
                    setCvaaContent(speakSting);
                } else {
                    ((Activity) getContext()).runOnUiThread(() -> setCvaaContent(speakSting));
                }

            } else {
                mTitlePaint.setColor(getResources().getColor(mFrontLightMode?R.color.mode_item_text_color_dark:R.color.mode_item_text_color, null));
                mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PAD, getResources().getDisplayMetrics()));
            }
            mTitlePaint.setTextAlign(Paint.Align.CENTER);
            mTitlePaint.setTypeface(createTypeFace());
            // With centre alignment, an x of mWidth minus half the text width puts the text's
            // right edge on the view edge. Example: mWidth 200 and text 80 px give x 160, so the
            // text spans 120..200.
            float startX = mWidth - mTitlePaint.measureText(title) / 2;
            int verticalWillDrawY = (mTittlePositions[i].bottom + mTittlePositions[i].top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            Paint.FontMetricsInt fontMetricsInt = mTitlePaint.getFontMetricsInt();
            // Half the difference between text length and line height; for example 80 px text with
            // a 40 px line gives 20. It is applied along the rotated canvas's y axis, in opposite
            // directions for 90 and 270 degrees, to shift the turned title.
            float offset = (mTitlePaint.measureText(title) - (fontMetricsInt.bottom - fontMetricsInt.top)) / 2.0f;
            if (mCurrentModeIndex == i) {
                // The selected title gets a gradient 20 px tall around its baseline, clamped
                // beyond that. Unselected titles get one running from the top to mid-height,
                // mirrored below, so the first colour stop returns at the bottom edge.
                mTitlePaint.setShader(new LinearGradient(0, verticalWillDrawY - 10, 0, verticalWillDrawY + 10, mSelectedGradientColors, null, Shader.TileMode.CLAMP));
            } else {
                mTitlePaint.setShader(new LinearGradient(0, 0, 0, mHeight / 2, (mFrontLightMode?mUnSelectedTopGradientColorsDark:mUnSelectedTopGradientColors), null, Shader.TileMode.MIRROR));
            }

            // 0 degrees draws straight. 180 only rotates. 90 and 270 rotate about the title's
            // right-edge anchor and row centre, then add the offset, undoing both in reverse order
            // afterwards.
            if (mOrientation == 180) {
                canvas.rotate(-mOrientation, startX, mTittlePositions[i].centerY());
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
                canvas.rotate(mOrientation, startX, mTittlePositions[i].centerY());
            } else if (mOrientation == 90) {
                canvas.rotate(-mOrientation, startX, mTittlePositions[i].centerY());
                canvas.translate(0, offset);
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
                canvas.translate(0, -offset);
                canvas.rotate(mOrientation, startX, mTittlePositions[i].centerY());
            } else if (mOrientation == 270) {
                canvas.rotate(-mOrientation, startX, mTittlePositions[i].centerY());
                canvas.translate(0, -offset);
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
                canvas.translate(0, offset);
                canvas.rotate(mOrientation, startX, mTittlePositions[i].centerY());
            } else {
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
            }
        }

        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Pad version of the single title: 16dp text, 1 px outline, and the same centred 39 px by 69
     * px padded box. The text is right-aligned to the view edge while the box stays centred.
     */
    private void drawSingleTitlePad() {
        if (!mSurfaceAvaliable) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        if (!mShown) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        Log.d(TAG, "drawSingleTitlePad : ");
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mTitlePaint.setColor(getResources().getColor(R.color.mode_title_text_color, null));
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PAD_SELECTED, getResources().getDisplayMetrics()));
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        int length = (int) mTitlePaint.measureText(mSingleTitle);
        int width = length + 39;
        mSingleTitleBgRectF = new RectF((mWidth - width) / 2, (mHeight - 69) / 2, (mWidth + width) / 2, (mHeight + 69) / 2);
        mSingleTitleBgPaint.setStyle(Paint.Style.STROKE);
        mSingleTitleBgPaint.setColor(0x88FFFFFF);
        mSingleTitleBgPaint.setStrokeWidth(1);
        canvas.drawRoundRect(mSingleTitleBgRectF, 39, 39, mSingleTitleBgPaint);

        mSingleTitleBgPaint.setStyle(Paint.Style.FILL);
        mSingleTitleBgPaint.setColor(0x33000000);
        canvas.drawRoundRect(mSingleTitleBgRectF, 39, 39, mSingleTitleBgPaint);
        canvas.rotate(-mOrientation, mWidth / 2, mHeight / 2);
        int singleWillDrawY = (mHeight - mFontMetrics.descent - mFontMetrics.ascent) / 2;
        float singleStartX = mWidth - mTitlePaint.measureText(mSingleTitle) / 2;
        canvas.drawText(mSingleTitle, singleStartX, singleWillDrawY, mTitlePaint);
        canvas.rotate(mOrientation, mWidth / 2, mHeight / 2);


        getHolder().unlockCanvasAndPost(canvas);

    }

    /**
     * Draws one horizontal frame in which the first title's left edge is at startX and the others
     * follow at width plus mSpace. With the example widths and startX 380, the rects match the
     * resting layout for index 1. All titles use the unselected colour and size while moving.
     */
    private void drawXAnimaTitles(int startX) {
        if (!mSurfaceAvaliable) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        // As in the resting draw, rotations where mOrientation % 180 == 90 clear the surface.
        if (!mShown || mOrientation % 180 == 90) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        int verticalPadding = mHeight / 2;
        int left = startX;
        int top = verticalPadding - mWidth / 2;
        int right = startX + (int) mTitlesWidth[0] + mSpace;
        int bottom = verticalPadding + mWidth / 2;
        mAnimaPositions[0] = new Rect(left, top, right, bottom);
        for (int i = 1; i < mAnimaPositions.length; i++) {
            left = mAnimaPositions[i-1].right;
            right = left + (int) mTitlesWidth[i] + mSpace;
            mAnimaPositions[i] = new Rect(left, top, right, bottom);
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < mModesTitles.length; i++) {
            String title = mModesTitles[i];
            int startY = (mAnimaPositions[i].bottom + mAnimaPositions[i].top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            mTitlePaint.setColor(getResources().getColor(mFrontLightMode?R.color.mode_item_text_color_dark:R.color.mode_item_text_color, null));
            mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PHONE, getResources().getDisplayMetrics()));
            mTitlePaint.setTextAlign(Paint.Align.CENTER);
            int willDrawY = startY;
            canvas.rotate(-mOrientation, mAnimaPositions[i].centerX(), mAnimaPositions[i].centerY());
            canvas.drawText(title, mAnimaPositions[i].centerX(), willDrawY, mTitlePaint);
            canvas.rotate(mOrientation, mAnimaPositions[i].centerX(), mAnimaPositions[i].centerY());
        }

        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Vertical frame: the first row starts at startY and each row below adds line height plus
     * mSpace. The title at mCurrentModeIndex still gets the selected gradient while moving.
     */
    private void drawYAnimaTitles(int startY) {
        if (!mSurfaceAvaliable) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        if (!mShown) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        int left = 0;
        int top = startY;
        int right = mWidth;
        int bottom = startY + (int) mTitlesHeight + mSpace;
        mAnimaPositions[0] = new Rect(left, top, right, bottom);
        for (int i = 1; i < mAnimaPositions.length; i++) {
            top = mAnimaPositions[i-1].bottom;
            bottom = top + (int) mTitlesHeight + mSpace;
            mAnimaPositions[i] = new Rect(left, top, right, bottom);
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < mModesTitles.length; i++) {
            String title = mModesTitles[i];
            int startY1 = (mAnimaPositions[i].bottom + mAnimaPositions[i].top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            mTitlePaint.setColor(getResources().getColor(mFrontLightMode?R.color.mode_item_text_color_dark:R.color.mode_item_text_color, null));
            mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE_TITLE_TEXT_SIZE_PAD, getResources().getDisplayMetrics()));
            mTitlePaint.setTextAlign(Paint.Align.CENTER);
            int verticalWillDrawY = startY1;
            if (mCurrentModeIndex == i) {
                mTitlePaint.setShader(new LinearGradient(0, verticalWillDrawY - 10, 0, verticalWillDrawY + 10, mSelectedGradientColors, null, Shader.TileMode.CLAMP));
            } else {
                mTitlePaint.setShader(new LinearGradient(0, 0, 0, mHeight / 2, (mFrontLightMode?mUnSelectedTopGradientColorsDark:mUnSelectedTopGradientColors), null, Shader.TileMode.MIRROR));
            }
            float startX = mWidth - mTitlePaint.measureText(title) / 2;
            Paint.FontMetricsInt fontMetricsInt = mTitlePaint.getFontMetricsInt();
            // Uses the init-size width from mTitlesWidth, not the paint's current measurement, to
            // work out the rotation offset.
            float offset = (mTitlesWidth[i] - (fontMetricsInt.bottom - fontMetricsInt.top)) / 2.0f;
            if (mOrientation == 180) {
                canvas.rotate(-mOrientation, startX, mAnimaPositions[i].centerY());
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
                canvas.rotate(mOrientation, startX, mAnimaPositions[i].centerY());
            } else if (mOrientation == 90) {
                canvas.rotate(-mOrientation, startX, mAnimaPositions[i].centerY());
                canvas.translate(0, offset);
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
                canvas.translate(0, -offset);
                canvas.rotate(mOrientation, startX, mAnimaPositions[i].centerY());
            } else if (mOrientation == 270) {
                canvas.rotate(-mOrientation, startX, mAnimaPositions[i].centerY());
                canvas.translate(0, -offset);
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
                canvas.translate(0, offset);
                canvas.rotate(mOrientation, startX, mAnimaPositions[i].centerY());
            } else {
                canvas.drawText(title, startX, verticalWillDrawY, mTitlePaint);
            }

        }

        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Animates from the first title's current left edge to its left edge in the new layout.
     * Example from the layout above, index 1 to 2: the new centring puts title 2 at 495, title 1
     * at 375 and title 0 at 275, so the row slides from 380 to 275. A running animation is
     * cancelled and its current value becomes the new start, so the motion never jumps back.
     */
    private void scrollXTo(int index) {
        if (mCurrentModeIndex == index) {
            return;
        }
        Log.d(TAG, "scrollTo : " + index);
        int startX = mTittlePositions[0].left;
        if (mTanslateXAnimation != null && mTanslateXAnimation.isRunning()) {
            mTanslateXAnimation.cancel();
            startX = mTanslateXAnimation.getTanslateValue();
            mTanslateXAnimation = null;
        }
        // Scrolling onto the last entry holds the prior index so onModeListDisappeared can return
        // to it.
        if (index == mTittlePositions.length - 1) {
            mLastModeIndex = mCurrentModeIndex;
        }
        mCurrentModeIndex = index;
        if (mViewOrientationVertical) {
            updateTittlesYPositions(index);
        } else {
            updateTittlesXPositions(index);
        }

        int endX = mTittlePositions[0].left;
        mTanslateXAnimation = new TanslateXAnimation(startX, endX);

        // Posts the executor only when none is queued or running. A running one picks up the new
        // animation object on its next pass, and mProcessing takes the post result.
        if (!mProcessing) {
            mProcessing = mWorkHandler.post(AnimationExecutor);
        }
        // Announces the new mode's title to accessibility services when it is not empty.
        if (mModesTitles.length > index) {
            if (!TextUtils.isEmpty(mModesTitles[index])) {
                announceForAccessibility(mModesTitles[index]);
            }
        }

    }

    /**
     * Vertical twin of scrollXTo, animating the first row's top edge; it makes no accessibility
     * announcement here.
     */
    private void scrollYTo(int index) {
        if (mCurrentModeIndex == index) {
            return;
        }
        Log.d(TAG, "scrollTo : " + index);
        int startY = mTittlePositions[0].top;
        if (mTanslateXAnimation != null && mTanslateXAnimation.isRunning()) {
            mTanslateXAnimation.cancel();
            startY = mTanslateXAnimation.getTanslateValue();
            mTanslateXAnimation = null;
        }
        if (index == mTittlePositions.length - 1) {
            mLastModeIndex = mCurrentModeIndex;
        }
        mCurrentModeIndex = index;
        updateTittlesYPositions(index);

        int endY = mTittlePositions[0].top;
        mTanslateXAnimation = new TanslateXAnimation(startY, endY);

        if (!mProcessing) {
            mProcessing = mWorkHandler.post(AnimationExecutor);
        }
    }

    /**
     * The loop's length is the animation duration plus how long after the executor's start the
     * animation began. Example: executor at 1000, animation start 1200, duration 300 gives 500. A
     * zero mStartTime counts as no delay.
     */
    private void updateExecutorDuration(long startTime) {
        long startTimeDuration = 0;
        if (mTanslateXAnimation.mStartTime != 0) {
            startTimeDuration = mTanslateXAnimation.mStartTime - startTime;
        }
        mExecutorDuration = mTanslateXAnimation.mDuration + startTimeDuration;
    }

    /**
     * Returns the sentinel while hidden or showing a single title. At the end of the list the
     * vertical layout wraps to the first mode, while the horizontal one returns the sentinel.
     */
    public int getNextModeId() {
        if (mShown && mSingleTitle == null) {
            if (mCurrentModeIndex + 1 < mModeIds.length) {
                return mModeIds[mCurrentModeIndex + 1];
            } else {
                if (mViewOrientationVertical) {
                    return mModeIds[0];
                }
            }
        }
        return INVALID_MODE_INDEX;
    }

    /**
     * Never wraps: the first entry has no previous mode.
     */
    @Override
    public int getPreviousModeId() {
        if (mShown && mSingleTitle == null) {
            if (mCurrentModeIndex - 1 >= 0) {
                return mModeIds[mCurrentModeIndex - 1];
            }
        }
        return INVALID_MODE_INDEX;
    }

    /**
     * Moves only the index, with no layout, redraw or listener call; the next layout or draw picks
     * it up.
     */
    @Override
    public void skipNextModule() {
        mCurrentModeIndex++;
    }

    /**
     * Follows the same wrap rule as getNextModeId, so a swipe and the id it reported stay in step.
     */
    public void scrollToNext() {
        if (mCurrentModeIndex + 1 < mModeIds.length) {
            if (mViewOrientationVertical) {
                scrollYTo(mCurrentModeIndex + 1);
            } else {
                scrollXTo(mCurrentModeIndex + 1);
            }
        }else if(mViewOrientationVertical){
            scrollYTo(0);

        }
    }

    public void scrollToPrevious() {
        if (mCurrentModeIndex - 1 >= 0) {
            if (mViewOrientationVertical) {
                scrollYTo(mCurrentModeIndex - 1);
            } else {
                scrollXTo(mCurrentModeIndex - 1);
            }
        }
    }

    /**
     * Selects a mode without animation and without drawing; the next draw or show call paints it.
     * Calls are dropped while an animation runs.
     */
    public void setModeIndex(int modeId) {
        if (mProcessing) {
            return;
        }

        // Some mode ids are shown under the title of another mode.
        if (modeId == 15) {
            modeId = 4;
        } else if (modeId == 9) {
            modeId = 6;
        } else if (modeId == 16) {
            modeId = 2;
        }
        Log.d(TAG, "setModeIndex : " + modeId);
        boolean updatedIndex = false;

        // A match clears any single title and relays out only if the index changed. With duplicate
        // ids, the last match wins.
        if (mModeIds != null) {
            for (int i = 0; i < mModeIds.length; i++) {
                if (mModeIds[i] == modeId) {
                    mSingleTitle = null;
                    if (mCurrentModeIndex != i) {
                        mCurrentModeIndex = i;
                        if (mViewOrientationVertical) {
                            updateTittlesYPositions(mCurrentModeIndex);
                        } else {
                            updateTittlesXPositions(mCurrentModeIndex);
                        }
                    }
                    updatedIndex = true;
                }
            }
        }

        // Ids missing from the main list are looked up in the more-modes list and shown as a boxed
        // single title. Ids in neither list change nothing.
        if (!updatedIndex) {
            for (int i = 0; i < mMoreModeIds.length; i++) {
                if (mMoreModeIds[i] == modeId) {
                    showSingleTitle(mMoreModesTitles[i]);
                }
            }

        }
    }

    /**
     * Marks the view shown, appends the cancel-icon string after a space, and draws at once on the
     * calling thread.
     */
    public void showSingleTitle(int resId) {
        Log.d(TAG, "showSingleTitle : " + resId);
        mShown = true;
        String singleTitle = getResources().getString(resId) + " " + getResources().getString(R.string.mode_cancel_icon);
        mSingleTitle = singleTitle;
        if (mViewOrientationVertical) {
            drawSingleTitlePad();
        } else {
            drawSingleTitle();
        }
    }

    public void showSingleTitle(String modeTitle) {
        Log.d(TAG, "showSingleTitle : " + modeTitle);
        mShown = true;
        String singleTitle = modeTitle + " " + getResources().getString(R.string.mode_cancel_icon);
        mSingleTitle = singleTitle;
        if (mViewOrientationVertical) {
            drawSingleTitlePad();
        } else {
            drawSingleTitle();
        }
    }

    /**
     * Leaves single-title mode and repaints the list around the current index.
     */
    public void showModeTitles() {
        Log.d(TAG, "showModeTitles : ");
        mShown = true;
        mSingleTitle = null;
        if (mViewOrientationVertical) {
            updateTittlesYPositions(mCurrentModeIndex);
            drawTitlesPad();
        } else {
            updateTittlesXPositions(mCurrentModeIndex);
            drawTitles();
        }
    }

    /**
     * If the id is not in mModeIds, the current index is kept and the list is still repainted.
     */
    public void showModeTitles(int modeId) {
        Log.d(TAG, "showModeTitles : " + modeId);
        mShown = true;
        mSingleTitle = null;
        for (int i = 0; i < mModeIds.length; i++) {
            if (mModeIds[i] == modeId) {
                mCurrentModeIndex = i;
                break;
            }
        }
        if (mViewOrientationVertical) {
            updateTittlesYPositions(mCurrentModeIndex);
            drawTitlesPad();
        } else {
            updateTittlesXPositions(mCurrentModeIndex);
            drawTitles();
        }
    }


    /**
     * Sets view visibility and accessibility importance together, then queues one repaint on the
     * view's thread. Removing the earlier post first collapses rapid toggles into a single
     * repaint; when hidden, that repaint clears the surface.
     */
    private void setTitleVisibility(boolean shown) {
        Log.i(TAG, "setTitleVisibility : " + shown);
        mShown = shown;
        if (shown) {
            setVisibility(VISIBLE);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            setVisibility(INVISIBLE);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        removeCallbacks(mVisiabilityRunnable);
        post(mVisiabilityRunnable);

    }

    /**
     * Only stores the angle; it takes effect at the next draw.
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;

        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public void setEnabledInternal(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisibilityInternal(int visibility) {
        setTitleVisibility(View.VISIBLE == visibility);
    }

    @Override
    public void updateModeRecyclerViewLayout() {
        // expected empty
    }

    @Override
    public void announceForAccessibilityInternal(CharSequence text) {
        announceForAccessibility(text);
    }

    @Override
    public boolean getGlobalVisibleRectInternal(Rect r) {
        return getGlobalVisibleRect(r);
    }

    @Override
    public boolean isEnabledInternal() {
        // always reports false
        return false;
    }

    /**
     * Scrolls back to the index held when the last entry was selected, without notifying the
     * listener, and always clears the held index.
     */
    @Override
    public void onModeListDisappeared() {
        if (mLastModeIndex != -1) {
            if (mViewOrientationVertical) {
                scrollYTo(mLastModeIndex);
            } else {
                scrollXTo(mLastModeIndex);
            }
        }
        mLastModeIndex = -1;
    }

    /**
     * Repaints with the new colour set unless an animation is running, since the executor's final
     * redraw reads the flag anyway.
     */
    public void setFrontLight(boolean frontLight) {
        if (mFrontLightMode == frontLight) {
            return;
        }
        mFrontLightMode = frontLight;
        if (mProcessing) {
            return;
        }
        if (mViewOrientationVertical) {
            drawTitlesPad();
        } else {
            drawTitles();
        }
    }

    /**
     * Reacts only to layout orientation changes. In the horizontal layout it resets the bottom
     * margin for landscape or portrait, which requires FrameLayout parameters.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLastLayoutOrientation == newConfig.orientation) {
            return;
        }
        mLastLayoutOrientation = newConfig.orientation;
        boolean landscape = mLastLayoutOrientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!mViewOrientationVertical) {
            ViewGroup.LayoutParams params = getLayoutParams();
            ((FrameLayout.LayoutParams) params).bottomMargin = landscape ? getResources().getDimensionPixelSize(R.dimen.mode_scroller_margin_land) : getResources().getDimensionPixelSize(R.dimen.mode_scroller_margin);
        }
    }

    /**
     * Compares threads directly, so it is true only on the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Sets the content description and passes the same text to AccessibilityHelper.cvaaVoice; must
     * run on the UI thread.
     */
    private void setCvaaContent(String content) {
        setContentDescription(content);
        AccessibilityHelper.cvaaVoice(getContext(), content);
    }
}
