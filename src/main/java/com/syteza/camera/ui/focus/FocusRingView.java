/*
 * Draws a tap-to-focus ring over a camera preview, with a lock icon and a vertical exposure
 * compensation bar whose thumb moves with scroll input. Callers start one of three modes (passive,
 * active or locked), each of which cancels the previous animation, plays a scale-and-fade intro
 * and sets the flags that onDraw reads to pick the drawables. setFocusLocation,
 * updateFocusLocation and centerAutofocusRing place the drawables by setting their bounds.
 * configurePreviewDimensions must run first, because the clamping and exposure bar layout read the
 * preview rectangle it stores. Display rotation and flips are handled by remapping the stored
 * touch point with the view size saved when focus started.
 */
package com.syteza.camera.ui.focus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.ui.motion.Invalidator;

public class FocusRingView extends View implements Invalidator, FocusRing {
    private static final Log.Tag TAG = new Log.Tag("FocusRingView");

    /**
     * Normal ring is drawn before focus completes, the focused ring after, and the lock icon only
     * in locked mode; all three are loaded in onFinishInflate and are null before it.
     */
    private Drawable mNormalRectDrawable;
    private Drawable mFocusedRectDrawable;
    private Drawable mFocusLockDrawable;

    /**
     * Raw preview rectangle, used only to find the center for passive focus.
     */
    private RectF mPreviewRect;
    private float mPositionX;
    private float mPositionY;
    /**
     * Drawable alpha values on the 0..255 scale; the darker value dims the ring, lock icon and
     * exposure UI together.
     */
    private static final int ALPHA_VALUE_NORMAL = 255;
    private static final int ALPHA_VALUE_DARKER = 100;
    private int mAlpha = ALPHA_VALUE_NORMAL;

    /**
     * Pixel sizes of the ring and lock icon; half of the ring size is the margin used when
     * clamping the ring inside the preview.
     */
    private float mFocusRingSize;
    private float mFocusHeartSize;

    private static final int FOCUS_DURATION_MS = 200;
    /**
     * Starting scale factor of every intro animation, which shrinks the ring from 1.4x to its
     * normal size.
     */
    private static final float FOCUS_INDICATOR_SCALE_DEGREES = 1.4f;

    // If focusing is in progress, this is the AnimationSet that contains all the
    // animations
    private AnimationSet mTouchFocusAnimation;

    /**
     * Master switch for onDraw; false hides everything regardless of the other flags.
     */
    private boolean mShowIndicator;
    /**
     * Device orientation in degrees; the lock icon and exposure UI are counter-rotated by it
     * around the ring center.
     */
    private int mOrientation;

    /**
     * Rectangle the ring is clamped into; in multi-window landscape it is the preview rect with
     * its x and y axes swapped.
     */
    private RectF mAvailablePreviewRect;

    private boolean mFocusUIEnabled;

    // Exposure compensation UI elements
    private Drawable mExposureThumbDrawable; // exposure compensation thumb
    /**
     * Top and bottom ends of the exposure bar, both on the thumb's x and centered on the ring's y.
     */
    private final Point mExposureBarStartPoint = new Point();
    private final Point mExposureBarEndPoint = new Point();
    private int mExposureBarLength;
    /**
     * Pixels the thumb moves per scroll event, derived in setExposureCompensation.
     */
    private int mExposureStep;
    /**
     * Current thumb center; its y moves along the bar between the two end points.
     */
    private final Point mThumbPoint = new Point();
    private int mExposureThumbSize;
    private int mExposurePaddingSize;
    private int mExposureThumbPadingSize; //thumb and bar padding size

    private boolean mShowExposureThumb = true;

    // Passive mode is when the camera focuses automatically for us, this is the
    // common case
    private boolean mIsPassiveScan = true;

    private boolean mIsMultiWindowMode = false;
    private boolean mFocused;
    private boolean mLocked;
    /**
     * Screen rotation seen at the last configurePreviewDimensions call, compared against the new
     * one to detect a turn.
     */
    private int mLastRotation;
    /**
     * Unclamped touch point, kept so rotation and flip handling can remap where the user actually
     * tapped.
     */
    private final Point mFocusPosition = new Point();
    /**
     * View size captured when active or locked focus starts, so non-passive mode implies it is
     * set; swapped on 90 degree turns.
     */
    private Size mViewSize;

    /**
     * Field initializers run before this body, so mExposurePaint already exists; it draws the
     * exposure bar as a round-capped stroke.
     */
    public FocusRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExposurePaint.setAntiAlias(true);
        mExposurePaint.setColor(getResources().getColor(R.color.mode_item_selected_text_color));
        mExposurePaint.setStyle(Paint.Style.STROKE);
        mExposurePaint.setStrokeWidth(getResources()
                .getDimensionPixelSize(R.dimen.exposure_bar_stroke));
        mExposurePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Loads the drawables and the starting rotation, so the view must be inflated before any focus
     * call touches them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getResources();
        mNormalRectDrawable = resources.getDrawable(R.drawable.focus_ring_normal, null);
        mFocusedRectDrawable = resources.getDrawable(R.drawable.focus_ring_capture, null);
        mExposureThumbDrawable = resources.getDrawable(R.drawable.focus_exposure_rotate_thumb,
                null);
        mFocusLockDrawable = resources.getDrawable(R.drawable.focus_touch_lock, null);
        mLastRotation = MultiDisplayManager.getScreenRotationDegree();
        initSizeDimension();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initSizeDimension();
    }

    /**
     * Re-reads all pixel dimensions from resources; called both after inflation and on every size
     * change.
     */
    private void initSizeDimension() {
        Resources resources = getResources();
        mFocusRingSize = resources.getDimensionPixelSize(R.dimen.focus_ring_size);
        mFocusHeartSize = resources.getDimensionPixelSize(R.dimen.focus_heart_size);
        mExposurePaddingSize = getResources().getDimensionPixelSize(
                R.dimen.exposure_padding_size);
        mExposureBarLength = getResources().getDimensionPixelSize(
                R.dimen.exopsure_control_bar_size);
        mExposureThumbSize = getResources().getDimensionPixelSize(
                R.dimen.exopsure_thumb_size);
        mExposureThumbPadingSize = getResources().getDimensionPixelSize(
                R.dimen.exposure_thumb_padding_size);
    }

    /**
     * True only while a passive intro animation is between its start and end, not for the whole
     * time the ring is visible.
     */
    @Override
    public boolean isPassiveFocusRunning() {
        return mIsPassiveScan && mTouchFocusAnimation != null &&
                mTouchFocusAnimation.hasStarted() &&
                !mTouchFocusAnimation.hasEnded();
    }

    @Override
    public boolean isActiveFocusRunning() {
        return !mIsPassiveScan && mTouchFocusAnimation != null &&
                mTouchFocusAnimation.hasStarted() &&
                !mTouchFocusAnimation.hasEnded();
    }

    /**
     * Shows the plain ring at the preview center, plays the intro and hides it after 750 ms.
     */
    @Override
    public void startPassiveFocus() {
        // Pending hide or focused-switch callbacks from an earlier mode are removed so they cannot
        // alter this new state.
        removeCallbacks(mClearRunnable);
        removeCallbacks(mDrawFocusRunnable);
        mIsPassiveScan = true;
        mShowIndicator = true;
        mFocused = false;
        mLocked = false;

        // Cancel and existing animations.
        if (mTouchFocusAnimation != null && mTouchFocusAnimation.hasStarted()
                && !mTouchFocusAnimation.hasEnded()) {
            mTouchFocusAnimation.cancel();
        }

        // Pivot is given as a fraction of the view size; a center at x 540 in a 1080 px wide view
        // gives 0.5, so the ring shrinks toward its own center.
        Point point = computeCenter();
        float px = (float) point.x / (float) getWidth();
        float py = (float) point.y / (float) getHeight();
        mTouchFocusAnimation = new AnimationSet(false);
        Animation scale = new ScaleAnimation(FOCUS_INDICATOR_SCALE_DEGREES, 1f,
                FOCUS_INDICATOR_SCALE_DEGREES, 1f, Animation.RELATIVE_TO_SELF, px,
                Animation.RELATIVE_TO_SELF, py);
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setFillAfter(true);
        scale.setDuration(FOCUS_DURATION_MS);
        mTouchFocusAnimation.addAnimation(scale);
        Animation alpha = new AlphaAnimation(0.f, 1.f);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setFillAfter(true);
        alpha.setDuration(FOCUS_DURATION_MS);
        mTouchFocusAnimation.addAnimation(alpha);
        startAnimation(mTouchFocusAnimation);
        // Passive mode clears itself; active and locked modes stay until stopFocusAnimations.
        postDelayed(mClearRunnable, 750);
    }

    /**
     * Shows the plain ring at the touch point, then switches to the focused drawable after 300 ms;
     * it does not hide on its own.
     */
    @Override
    public void startActiveFocus() {
        removeCallbacks(mClearRunnable);
        removeCallbacks(mDrawFocusRunnable);

        // Size is captured here so later rotation remapping can flip coordinates against the size
        // the touch point was measured in.
        mViewSize = new Size(getWidth(), getHeight());
        mIsPassiveScan = false;
        mShowIndicator = true;
        mFocused = false;
        mLocked = false;

        // Cancel and existing animations.
        if (mTouchFocusAnimation != null
                && mTouchFocusAnimation.hasStarted()
                && !mTouchFocusAnimation.hasEnded()) {
            mTouchFocusAnimation.cancel();
        }

        mTouchFocusAnimation = new AnimationSet(false);
        // Pivot is the clamped ring center set by setFocusLocation, as a fraction of the view
        // size.
        float px = mPositionX / (float) getWidth();
        float py = mPositionY / (float) getHeight();
        Animation scale = new ScaleAnimation(FOCUS_INDICATOR_SCALE_DEGREES, 1f,
                FOCUS_INDICATOR_SCALE_DEGREES, 1f, Animation.RELATIVE_TO_SELF, px,
                Animation.RELATIVE_TO_SELF, py);
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setFillAfter(true);
        scale.setDuration(FOCUS_DURATION_MS);
        mTouchFocusAnimation.addAnimation(scale);
        Animation alpha = new AlphaAnimation(0.f, 1.f);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setFillAfter(true);
        alpha.setDuration(FOCUS_DURATION_MS);
        mTouchFocusAnimation.addAnimation(alpha);
        startAnimation(mTouchFocusAnimation);

        // Fires after the 200 ms intro has finished, marking the ring as focused.
        postDelayed(mDrawFocusRunnable, 300);
    }

    /**
     * Shows the focused ring and lock icon at once, with a longer intro than the other modes.
     */
    @Override
    public void startLockFocus() {
        removeCallbacks(mClearRunnable);
        removeCallbacks(mDrawFocusRunnable);

        mViewSize = new Size(getWidth(), getHeight());
        mIsPassiveScan = false;
        mShowIndicator = true;
        mFocused = true;
        mLocked = true;

        // Cancel and existing animations.
        if (mTouchFocusAnimation != null
                && mTouchFocusAnimation.hasStarted()
                && !mTouchFocusAnimation.hasEnded()) {
            mTouchFocusAnimation.cancel();
        }

        mTouchFocusAnimation = new AnimationSet(false);
        float px = mPositionX / (float) getWidth();
        float py = mPositionY / (float) getHeight();
        // Timeline: shrink from 1.4x to 1x over 0 to 200 ms, grow to 1.15x over 200 to 300 ms,
        // shrink back to 1x over 300 to 367 ms.
        Animation scale = new ScaleAnimation(FOCUS_INDICATOR_SCALE_DEGREES, 1f,
                FOCUS_INDICATOR_SCALE_DEGREES, 1f, Animation.RELATIVE_TO_SELF, px,
                Animation.RELATIVE_TO_SELF, py);
        scale.setFillAfter(true);
        scale.setDuration(200);
        mTouchFocusAnimation.addAnimation(scale);

        Animation scaleUnfold = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
        scaleUnfold.setFillAfter(true);
        scaleUnfold.setDuration(100);
        scaleUnfold.setStartOffset(200);
        mTouchFocusAnimation.addAnimation(scaleUnfold);

        Animation scaleFold = new ScaleAnimation(1.15f, 1f, 1.15f, 1f, Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
        scaleFold.setFillAfter(true);
        scaleFold.setDuration(67);
        scaleFold.setStartOffset(300);
        mTouchFocusAnimation.addAnimation(scaleFold);

        // Fade runs from 0 to 0.8 over the first 200 ms, then from 0.8 to 1 over 200 to 367 ms.
        Animation alpha = new AlphaAnimation(0.f, 0.8f);
        alpha.setFillAfter(true);
        alpha.setDuration(200);
        mTouchFocusAnimation.addAnimation(alpha);

        Animation alphaIn = new AlphaAnimation(0.8f, 1.f);
        alphaIn.setFillAfter(true);
        alphaIn.setDuration(167);
        alphaIn.setStartOffset(200);
        mTouchFocusAnimation.addAnimation(alphaIn);

        mTouchFocusAnimation.setInterpolator(new DecelerateInterpolator());
        startAnimation(mTouchFocusAnimation);
    }

    /**
     * Cancels any running intro, returns to passive mode and hides the indicator.
     */
    @Override
    public void stopFocusAnimations(boolean refreshPreview) {
        // A preview refresh leaves a locked ring on screen; only a non-refresh stop clears it.
        if (refreshPreview && mFocused && mLocked) {
            return;
        }
        if (mTouchFocusAnimation != null && mTouchFocusAnimation.hasStarted()
                && !mTouchFocusAnimation.hasEnded()) {
            mTouchFocusAnimation.cancel();
        }
        mIsPassiveScan = true;
        mShowIndicator = false;
        invalidate();
    }

    /**
     * Changes the position of the focus indicator.
     */
    @Override
    public void setFocusLocation(float x, float y) {
        // The raw point is stored before clamping so rotation remapping starts from the real tap.
        mFocusPosition.set((int) x, (int) y);
        // Keeps the whole ring inside the preview; with left 0 and a 120 px ring, a tap at x 30
        // places the center at x 60.
        if (x < (mAvailablePreviewRect.left + mFocusRingSize / 2f)) {
            mPositionX = mAvailablePreviewRect.left + mFocusRingSize / 2f;
        } else if (x > (mAvailablePreviewRect.right - mFocusRingSize / 2f)) {
            mPositionX = mAvailablePreviewRect.right - mFocusRingSize / 2f;
        } else {
            mPositionX = x;
        }

        if (y < (mAvailablePreviewRect.top + mFocusRingSize / 2f)) {
            mPositionY = mAvailablePreviewRect.top + mFocusRingSize / 2f;
        } else if (y > (mAvailablePreviewRect.bottom - mFocusRingSize / 2f)) {
            mPositionY = mAvailablePreviewRect.bottom - mFocusRingSize / 2f;
        } else {
            mPositionY = y;
        }

        mNormalRectDrawable.setBounds((int) (mPositionX - mFocusRingSize / 2f),
                (int) (mPositionY - mFocusRingSize / 2f),
                (int) (mPositionX + mFocusRingSize / 2f),
                (int) (mPositionY + mFocusRingSize / 2f));
        mFocusedRectDrawable.setBounds(mNormalRectDrawable.getBounds());
        mFocusLockDrawable.setBounds((int) (mPositionX - mFocusHeartSize / 2f),
                (int) (mPositionY - mFocusHeartSize / 2f),
                (int) (mPositionX + mFocusHeartSize / 2f),
                (int) (mPositionY + mFocusHeartSize / 2f));

        // A new location hides the bar and resets the thumb to the ring's vertical center.
        mShowExposureBar = false;
        updateExposureBarPosition();

        invalidate();
    }

    /**
     * Moves only the drawable bounds; the stored position and exposure bar are left as they were.
     */
    @Override
    public void centerFocusLocation() {
        centerAutofocusRing();
        invalidate();
    }

    /**
     * Must run before setFocusLocation, which reads the rectangle stored here; it also remaps an
     * active or locked ring after a screen rotation.
     */
    @Override
    public void configurePreviewDimensions(RectF rect) {
        Log.d(TAG, "configurePreviewDimensions : ");
        // In multi-window with both view and screen in landscape, top and left are swapped, as are
        // bottom and right, to match the clamping axes.
        if (mIsMultiWindowMode && MultiDisplayManagerKt.isLandscapeView(getContext()) && MultiDisplayManager.isLandscapeScreen()) {
            mAvailablePreviewRect = new RectF(rect.top, rect.left, rect.bottom, rect.right);
        } else {
            mAvailablePreviewRect = rect;
        }

        mPreviewRect = rect;

        int rotate = MultiDisplayManager.getScreenRotationDegree();
        // Passive rings sit at the center and need no remapping, but the rotation is recorded
        // either way.
        if (mLastRotation != rotate) {
            if (!mIsPassiveScan) {
                // Turning by +90: with a 1080x1920 view and a tap at (200, 300), the new point is
                // (300, 880) and the saved size becomes 1920x1080.
                if (mLastRotation == 0 && rotate == 90 || mLastRotation == 270 && rotate == 0) {
                    float y = mFocusPosition.y;
                    float x = mViewSize.getWidth() - mFocusPosition.x;
                    updateFocusLocation(y, x);
                    mViewSize = new Size(mViewSize.getHeight(), mViewSize.getWidth());
                } else if (mLastRotation == 90 && rotate == 0 || mLastRotation == 0 && rotate == 270) {
                    float y = mViewSize.getHeight() - mFocusPosition.y;
                    float x = mFocusPosition.x;
                    updateFocusLocation(y, x);
                    mViewSize = new Size(mViewSize.getHeight(), mViewSize.getWidth());
                } else {
                    float x = mViewSize.getWidth() - mFocusPosition.x;
                    float y = mViewSize.getHeight() - mFocusPosition.y;
                    updateFocusLocation(x, y);
                }
                postInvalidate();
            }
            mLastRotation = rotate;
        }
    }

    /**
     * Posted by startPassiveFocus to hide the ring after its delay.
     */
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            mShowIndicator = false;
            invalidate();
        }
    };

    /**
     * Posted by startActiveFocus so the focused drawable replaces the plain ring once the intro is
     * done.
     */
    private final Runnable mDrawFocusRunnable = new Runnable() {
        @Override
        public void run() {
            mFocused = true;
            invalidate();
        }
    };

    /**
     * Draws nothing unless the indicator is shown and focus UI is enabled; passive mode draws only
     * the plain ring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowIndicator && mFocusUIEnabled) {
            if (mIsPassiveScan) {
                mNormalRectDrawable.setAlpha(mAlpha);
                mNormalRectDrawable.draw(canvas);
            } else {
                if (mFocused) {
                    mFocusedRectDrawable.setAlpha(mAlpha);
                    mFocusedRectDrawable.draw(canvas);
                } else {
                    mNormalRectDrawable.setAlpha(mAlpha);
                    mNormalRectDrawable.draw(canvas);
                }
                // Rotating around the ring center counter-rotates the lock icon and exposure UI;
                // the second rotate restores the canvas.
                canvas.rotate(-mOrientation, mNormalRectDrawable.getBounds().centerX(),
                        mNormalRectDrawable.getBounds().centerY());
                if (mLocked) {
                    mFocusLockDrawable.setAlpha(mAlpha);
                    mFocusLockDrawable.draw(canvas);
                }
                drawExposureUI(canvas);
                canvas.rotate(mOrientation, mNormalRectDrawable.getBounds().centerX(),
                        mNormalRectDrawable.getBounds().centerY());
            }
        }
    }

    /**
     * Centers the ring and lock bounds on the point from computeCenter.
     */
    private void centerAutofocusRing() {
        Point point = computeCenter();
        mNormalRectDrawable.setBounds((int) (point.x - mFocusRingSize / 2f),
                (int) (point.y - mFocusRingSize / 2f), (int) (point.x + mFocusRingSize / 2f),
                (int) (point.y + mFocusRingSize / 2f));
        mFocusedRectDrawable.setBounds(mNormalRectDrawable.getBounds());
        mFocusLockDrawable.setBounds((int) (point.x - mFocusHeartSize / 2f),
                (int) (point.y - mFocusHeartSize / 2f),
                (int) (point.x + mFocusHeartSize / 2f),
                (int) (point.y + mFocusHeartSize / 2f));
    }

    /**
     * Uses the preview center when the preview has nonzero area and multi-window is off, otherwise
     * the view center.
     */
    private Point computeCenter() {
        if (mPreviewRect != null
                && mPreviewRect.width() * mPreviewRect.height() > 0.01f
                && !mIsMultiWindowMode) {
            Log.i(TAG, "Computing center via preview size.");
            return new Point((int) mPreviewRect.centerX(), (int) mPreviewRect.centerY());
        } else {
            Log.i(TAG, "Computing center via view bounds.");
            return new Point(getWidth() / 2, getHeight() / 2);
        }
    }

    //this method is also compute which side of thumb located
    private void updateExposureBarPosition() {
        // The thumb goes right of the ring unless its half width would pass the preview edge; with
        // ring right 1000, padding 30, thumb 40 and preview right 1040, 1050 exceeds it, so the
        // thumb goes left.
        if (mFocusedRectDrawable.getBounds().right + mExposurePaddingSize + mExposureThumbSize / 2 > mAvailablePreviewRect.right) {
            mThumbPoint.set(mFocusedRectDrawable.getBounds().left - mExposurePaddingSize, (int) mPositionY);
        } else {
            mThumbPoint.set(mFocusedRectDrawable.getBounds().right + mExposurePaddingSize, (int) mPositionY);
        }
        mExposureBarStartPoint.set(mThumbPoint.x, (int) mPositionY - mExposureBarLength / 2);
        mExposureBarEndPoint.set(mThumbPoint.x, (int) mPositionY + mExposureBarLength / 2);
        mExposureThumbDrawable.setBounds(
                mThumbPoint.x - mExposureThumbSize / 2,
                mThumbPoint.y - mExposureThumbSize / 2,
                mThumbPoint.x + mExposureThumbSize / 2,
                mThumbPoint.y + mExposureThumbSize / 2
        );
    }

    /**
     * Set by scrolling, cleared by moving or darkening the ring.
     */
    private boolean mShowExposureBar;
    private final Paint mExposurePaint = new Paint();

    /**
     * The thumb and bar are drawn separately, so the thumb can show without the bar.
     */
    private void drawExposureUI(Canvas canvas) {
        if (mShowExposureThumb) {
            mExposureThumbDrawable.setAlpha(mAlpha);
            mExposureThumbDrawable.draw(canvas);
        }

        if (mShowExposureBar) {
            mExposurePaint.setAlpha(mAlpha);
            // The bar is drawn as two segments with a gap around the thumb; each is skipped when
            // the thumb reaches that end and the segment would have no length.
            if (mThumbPoint.y - mExposureThumbSize / 2 - mExposureThumbPadingSize  > mExposureBarStartPoint.y) {
                canvas.drawLine(
                        mExposureBarStartPoint.x,
                        mExposureBarStartPoint.y,
                        mThumbPoint.x,
                        mThumbPoint.y - mExposureThumbSize / 2 - mExposureThumbPadingSize,  //add a padding size between thumb and bar
                        mExposurePaint
                );
            }
            if (mThumbPoint.y + mExposureThumbSize / 2 + mExposureThumbPadingSize < mExposureBarEndPoint.y) {
                canvas.drawLine(
                        mThumbPoint.x,
                        mThumbPoint.y + mExposureThumbSize / 2 + mExposureThumbPadingSize,
                        mExposureBarEndPoint.x,
                        mExposureBarEndPoint.y,
                        mExposurePaint
                );
            }
        }
    }

    /**
     * Make the focus UI darker and hide the exposure bar
     */
    @Override
    public void darkenFocusUI() {
        mAlpha = ALPHA_VALUE_DARKER;
        mShowExposureBar = false;
        invalidate();
    }

    /**
     * Make the focus UI lighter
     */
    @Override
    public void highLightFocusUI() {
        mAlpha = ALPHA_VALUE_NORMAL;
        invalidate();
    }

    /**
     * Splits the bar into one pixel step per compensation unit, rounded down: a 300 px bar with a
     * range of -2 to 2 gives 75 px. The combined range must be nonzero.
     */
    @Override
    public void setExposureCompensation(int minExposureCompensation, int maxExposureCompensation) {
        mExposureStep = mExposureBarLength / (Math.abs(minExposureCompensation) + Math.abs(maxExposureCompensation));
    }

    @Override
    public void setRadiusRatio(float radiusRatio) {

    }

    /**
     * Handle event when the user scroll on the focus view
     *
     * @param distance, distance of raw event
     * @return true for responder the event
     */
    @Override
    public boolean onScroll(float distance) {
        // Ignored while hidden, disabled or with the thumb off; otherwise it restores full alpha
        // and shows the bar.
        if (!mShowIndicator || !mFocusUIEnabled || !mShowExposureThumb) {
            return false;
        }
        mAlpha = ALPHA_VALUE_NORMAL;
        mShowExposureBar = true;
        // Positive distance moves the thumb down the screen by one step and negative moves it up;
        // zero changes nothing.
        if (distance > 0) {
            updateExposureIndicatorPosition(mExposureStep);
        } else if (distance < 0) {
            updateExposureIndicatorPosition(-mExposureStep);
        } else {
            //don't change value when not scrolled
            return false;
        }
        return true;
    }

    /**
     * Moves the thumb by a pixel step, stopping at the bar ends, and changes the thumb drawable's
     * level to match.
     */
    private void updateExposureIndicatorPosition(int step) {
        // A move past either end pins the thumb at that end, and the level changes by 2600 in the
        // step's direction instead of 600.
        if (mThumbPoint.y + step > mExposureBarEndPoint.y) {
            mThumbPoint.set(mThumbPoint.x, mExposureBarEndPoint.y);
            if (step > 0) {
                mExposureThumbDrawable.setLevel((mExposureThumbDrawable.getLevel() + 2600) % 10000);
            } else if (step < 0) {
                mExposureThumbDrawable.setLevel((mExposureThumbDrawable.getLevel() - 600) % 10000);
            }
        } else if (mThumbPoint.y + step < mExposureBarStartPoint.y) {
            mThumbPoint.set(mThumbPoint.x, mExposureBarStartPoint.y);
            if (step > 0) {
                mExposureThumbDrawable.setLevel((mExposureThumbDrawable.getLevel() + 600) % 10000);
            } else if (step < 0) {
                mExposureThumbDrawable.setLevel((mExposureThumbDrawable.getLevel() - 2600) % 10000);
            }
        } else {
            // Inside the bar the thumb moves the full step and the level changes by 600, both
            // taken modulo 10000.
            mThumbPoint.set(mThumbPoint.x, mThumbPoint.y + step);
            if (step > 0) {
                mExposureThumbDrawable.setLevel((mExposureThumbDrawable.getLevel() + 600) % 10000);
            } else if (step < 0) {
                mExposureThumbDrawable.setLevel((mExposureThumbDrawable.getLevel() - 600) % 10000);
            }
        }
        mExposureThumbDrawable.setBounds(
                mThumbPoint.x - mExposureThumbSize / 2,
                mThumbPoint.y - mExposureThumbSize / 2,
                mThumbPoint.x + mExposureThumbSize / 2,
                mThumbPoint.y + mExposureThumbSize / 2
        );
        invalidate();
    }

    @Override
    public boolean isPassiveScan() {
        return mIsPassiveScan;
    }

    /**
     * Redraws only when the orientation actually changes.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            invalidate();
        }
    }

    /**
     * Any change, on or off, stops the animations and hides the indicator.
     */
    @Override
    public void setFocusUIEnabled(boolean value) {
        if (mFocusUIEnabled != value) {
            mFocusUIEnabled = value;
            stopFocusAnimations(false);
        }
    }

    /**
     * Controls both the bar and the thumb, which onScroll needs in order to respond.
     */
    @Override
    public void showExposureBar(boolean enabled) {
        mShowExposureBar = enabled;
        mShowExposureThumb = enabled;
        Log.d(TAG, " showExposureBar --> mShowExposureBar = " + mShowExposureBar);
    }

    @Override
    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean isTouchCaptureAction(int x, int y) {
        return false;
    }

    /**
     * Mirrors the touch point through the saved view center for a 180 degree flip; passive rings
     * are left alone.
     */
    @Override
    public void onDisplayOverturned() {
        if (!mIsPassiveScan) {
            float x = mViewSize.getWidth() - mFocusPosition.x;
            float y = mViewSize.getHeight() - mFocusPosition.y;
            updateFocusLocation(x, y);
            postInvalidate();
        }
    }

    /**
     * True once a shown, enabled ring has started its animation and is focused or locked.
     */
    @Override
    public boolean isStartActiveFocus() {
        return (mShowIndicator && mFocusUIEnabled && mTouchFocusAnimation.hasStarted()
                && (mFocused || mLocked));
    }

    /**
     * Only 90 and 270 count as landscape.
     */
    @Override
    public boolean isLandScapeOrientation() {
        return getOrientation() == 270 || getOrientation() == 90;
    }

    /**
     * Like setFocusLocation, but keeps the thumb's offset from the ring center and does not hide
     * the exposure bar.
     */
    private void updateFocusLocation(float x, float y) {
        // The offset is read before the ring moves; a thumb 40 px below the old center ends up 40
        // px below the new one.
        int offsetY = mThumbPoint.y - (int)mPositionY;
        mFocusPosition.set((int) x, (int) y);
        if (x < (mAvailablePreviewRect.left + mFocusRingSize / 2f)) {
            mPositionX = mAvailablePreviewRect.left + mFocusRingSize / 2f;
        } else if (x > (mAvailablePreviewRect.right - mFocusRingSize / 2f)) {
            mPositionX = mAvailablePreviewRect.right - mFocusRingSize / 2f;
        } else {
            mPositionX = x;
        }

        if (y < (mAvailablePreviewRect.top + mFocusRingSize / 2f)) {
            mPositionY = mAvailablePreviewRect.top + mFocusRingSize / 2f;
        } else if (y > (mAvailablePreviewRect.bottom - mFocusRingSize / 2f)) {
            mPositionY = mAvailablePreviewRect.bottom - mFocusRingSize / 2f;
        } else {
            mPositionY = y;
        }

        mNormalRectDrawable.setBounds((int) (mPositionX - mFocusRingSize / 2f),
                (int) (mPositionY - mFocusRingSize / 2f),
                (int) (mPositionX + mFocusRingSize / 2f),
                (int) (mPositionY + mFocusRingSize / 2f));
        mFocusedRectDrawable.setBounds(mNormalRectDrawable.getBounds());
        mFocusLockDrawable.setBounds((int) (mPositionX - mFocusHeartSize / 2f),
                (int) (mPositionY - mFocusHeartSize / 2f),
                (int) (mPositionX + mFocusHeartSize / 2f),
                (int) (mPositionY + mFocusHeartSize / 2f));
        // This resets the thumb to the ring's y, so the saved offset is added back next.
        updateExposureBarPosition();
        mThumbPoint.set(mThumbPoint.x, mThumbPoint.y + offsetY);
        mExposureThumbDrawable.setBounds(
                mThumbPoint.x - mExposureThumbSize / 2,
                mThumbPoint.y - mExposureThumbSize / 2,
                mThumbPoint.x + mExposureThumbSize / 2,
                mThumbPoint.y + mExposureThumbSize / 2
        );
    }

    /**
     * Read by computeCenter and configurePreviewDimensions, which fall back to view bounds or swap
     * axes in multi-window.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isMulti) {
        mIsMultiWindowMode = isMulti;
    }
}
