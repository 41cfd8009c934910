/*
 * Slides a panel of extra mode options in and out by animating its own translation, while each
 * child line animates its own translation and alpha. setLayoutReady must run after inflation: it
 * works out the panel height from cached dimensions and the child count, builds every animator,
 * and hides the view. show() then collects the visible buttons, spaces them across the width,
 * sizes the panel and starts the visible animators, and hide() starts the hidden ones. Touch
 * handling tracks a swipe along an axis chosen by orientation and asks the parent overlay to hide
 * the panel when the swipe is long and fast enough. With the pad-compatible feature on, the panel
 * slides horizontally with a fixed size.
 */
package com.syteza.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.ui.TopRightWeightedLayout;
import com.syteza.camera.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The more mode options panel, which holds the mode options that are not
 * part of the basic mode options. The panel slides in and out, and its
 * lines fade and move while it is shown or hidden.
 */
public class MoreModeOptions extends LinearLayout {
    private static final Log.Tag TAG = new Log.Tag("MoreModeOptions");
    private static final int MAX_LINE = 5;
    /**
     * Tension of the overshoot used by the set that moves the lines in when the panel is shown.
     */
    private static final float OVERSHOOT_TENSION = 0.65f;
    private static final int HIDE_ALPHA_ANIMATION_TIME = 150;
    private static final int HIDE_PANEL_ANIMATION_TIME = 200;
    private static final int SHOW_LINE_ANIMATION_TIME = 500;
    private static final int SHOW_PANEL_ANIMATION_TIME = 200;
    /**
     * Passed to computeCurrentVelocity, so velocities are in pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;

    /**
     * A swipe must move faster than 500 px/s toward negative coordinates to hide the panel; in
     * orientations 90 and 180 the sign is flipped and it must exceed +500 px/s.
     */
    private static final float HIDE_THRESHOLD_VELOCITY = -500;

    /**
     * Per-line start delay on pad: the line at child index i waits 50 * i ms, so index 3 starts
     * after 150 ms.
     */
    private static final int SHOW_LINE_ANIMATION_INTERVAL_TIME_FOR_PAD = 50;

    /**
     * Buttons of the toggle row that were VISIBLE at the last show(); rebuilt each time and used
     * to spread the buttons across the width.
     */
    private final List<View> mShowViews = new ArrayList<>();
    /**
     * Inner container whose background and padding change with orientation; its first child is
     * checked for the ratio key when focus is requested.
     */
    private LinearLayout mMoreModeOptions;

    private TopRightWeightedLayout mMoreModeOptionsButtons;
    /**
     * Portrait panel animators slide by the panel height; the Land versions slide by the window
     * width.
     */
    private ValueAnimator mPanelVisibleAnimator;
    private ValueAnimator mPanelHiddenAnimator;
    private ValueAnimator mPanelVisibleAnimatorLand;
    private ValueAnimator mPanelHiddenAnimatorLand;
    private AnimatorSet mLinePaddingVisibleAnimatorSet;
    private AnimatorSet mLinePaddingHiddenAnimatorSet;
    private AnimatorSet mLineAlphaVisibleAnimatorSet;
    private AnimatorSet mLineAlphaHiddenAnimatorSet;
    /**
     * Guards animateVisible and animateHidden so a repeated call does not restart a running
     * animation.
     */
    private boolean mIsHiddenOrHiding;
    private boolean mIsShownOrshowing;
    private boolean mIsLayoutReady;
    private boolean mIsPictureRatioClicked = false;
    /**
     * Touch-down and touch-up coordinates along the axis picked by needPositionY.
     */
    private int mStartPos = 0;
    private int mEndPos = 0;
    private float mVelocity = 0;
    private int mTouchSlop = 0;
    private int mLayoutPaddingH;
    private int mLayoutPaddingV;
    private int mLayoutMarginStart;
    private int mButtonWidth;
    private int mTopBarHeight;
    private int mPanelHeight;
    private int mPanelWidth;
    private int mRadioGroupWidth;
    private int mTextMargin;
    private int mButtonMargin;
    private int mButtonWidthMarginV;
    private int mRadioGroupTranslationY; // Radio group height plus its
                                         // vertical margins.
    private int mLastLinePos;
    private VelocityTracker mVelocityTracker;

    /**
     * Rotation in degrees; the checks below only recognise 0, 90, 180 and 270.
     */
    private int mOrientation = 0;
    /**
     * Starts false, so every touch is intercepted until setToggleClickable(true).
     */
    private boolean mClickable;

    public MoreModeOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMoreModeOptions = findViewById(R.id.more_mode_options_buttons);
        mMoreModeOptionsButtons = findViewById(R.id.expanded_mode_options_toggle_buttons);
        mLayoutPaddingH = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_padding_h);
        mLayoutPaddingV = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_padding_v);
        mLayoutMarginStart = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_margin_start);
        mButtonWidth = getResources().getDimensionPixelOffset(
                R.dimen.expandedsettings_mode_option_item_width);
        mTopBarHeight = getResources().getDimensionPixelSize(
                R.dimen.top_bar_height_ex);
        mPanelWidth = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_panel_width);
        mRadioGroupWidth = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_radiogroup_width);
        mTextMargin = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_text_margin);
        mButtonWidthMarginV = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_buttons_margin_v);
        // For example, a group height of 30 with a vertical margin of 5 gives 30 + 5 * 2 = 40.
        mRadioGroupTranslationY = getResources().getDimensionPixelSize(
                R.dimen.expandedsettings_radiogroup_height)
                + getResources().getDimensionPixelSize(
                        R.dimen.expandedsettings_radiogroup_margin_v) * 2;
        mLastLinePos = mTopBarHeight - (mRadioGroupTranslationY * 4);

        ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        // Minimum distance a swipe has to travel before it can count as a hide gesture.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is recycled here and obtained again lazily on the next touch.
        if(mVelocityTracker != null){
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the toggles are not clickable, intercept all touch events.
        if (!mClickable) {
            Log.d(TAG, "onInterceptTouchEvent");
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives the fling speed in px/s along the same axis as the positions.
                mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
                mVelocity = needPositionY() ? mVelocityTracker.getYVelocity()
                        : mVelocityTracker.getXVelocity();
                mEndPos = needPositionY() ? (int) event.getY() : (int) event
                        .getX();
                // A negative move means the finger went up or left.
                int move = mEndPos - mStartPos;
                // Cleared so the next gesture's velocity is not mixed with this one.
                mVelocityTracker.clear();
                if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                    // On pad only a leftward swipe along X hides the panel, whatever the
                    // orientation.
                    if ((move < -mTouchSlop)
                            && (mVelocity < HIDE_THRESHOLD_VELOCITY)) {
                        // The parent is cast to ModeOptionsOverlay, which is the view that runs
                        // the hide.
                        ModeOptionsOverlay modeOptionsOverlay = (ModeOptionsOverlay) getParent();
                        modeOptionsOverlay.hideMoreModeOptions();
                    }
                } else {
                    // Orientations 0 and 270 need a negative move and speed; 90 and 180 need a
                    // positive one. For example, at orientation 0 (Y axis) a down at 400 and an up
                    // at 300 give a move of -100; with a slop of 24 and a velocity of -800 px/s
                    // the panel hides.
                    if ((((mOrientation == 0) || (mOrientation == 270))
                            && (move < -mTouchSlop) && (mVelocity < HIDE_THRESHOLD_VELOCITY))
                            || (((mOrientation == 90) || (mOrientation == 180))
                                    && (move > mTouchSlop) && (mVelocity > -HIDE_THRESHOLD_VELOCITY))) {
                        ModeOptionsOverlay modeOptionsOverlay = (ModeOptionsOverlay) getParent();
                        modeOptionsOverlay.hideMoreModeOptions();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Measure along the same axis as the end position.
                mStartPos = needPositionY() ? (int) event.getY() : (int) event
                        .getX();
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return true;
    }

    public void setToggleClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * Marks the panel hidden, sizes it and rebuilds the animators; the animate methods depend on
     * those animators. Example height: paddingV 10, button 60, margin 8, 4 children, group 40 and
     * start margin 12 give 20 + 60 + 8 + 3 * 40 + 12 = 220.
     */
    public void setLayoutReady(boolean ready) {
        mIsLayoutReady = ready;
        mIsHiddenOrHiding = true;
        mPanelHeight = mLayoutPaddingV * 2 + mButtonWidth
                + mButtonWidthMarginV + (getChildCount() - 1)
                * mRadioGroupTranslationY + mLayoutMarginStart;
        setupAnimators();
        setVisibility(GONE);
    }

    public boolean getLayoutReady() {
        return mIsLayoutReady;
    }

    public void setIsPictureRatioClicked(boolean clicked) {
        mIsPictureRatioClicked = clicked;
    }

    public boolean getIsPictureRatioClicked() {
        return mIsPictureRatioClicked;
    }

    /**
     * Every existing animator is ended before it is replaced, so its listeners write their final
     * values instead of leaving a view halfway through an animation.
     */
    private void setupAnimators() {
        if (mPanelHiddenAnimator != null) {
            mPanelHiddenAnimator.end();
        }
        if (mPanelHiddenAnimatorLand != null) {
            mPanelHiddenAnimatorLand.end();
        }
        if (mLineAlphaHiddenAnimatorSet != null) {
            mLineAlphaHiddenAnimatorSet.end();
        }
        if (mLinePaddingHiddenAnimatorSet != null) {
            mLinePaddingHiddenAnimatorSet.end();
        }
        if (mLinePaddingVisibleAnimatorSet != null) {
            mLinePaddingVisibleAnimatorSet.end();
        }
        if (mLineAlphaVisibleAnimatorSet != null) {
            mLineAlphaVisibleAnimatorSet.end();
        }
        if (mPanelVisibleAnimator != null) {
            mPanelVisibleAnimator.end();
        }
        if (mPanelVisibleAnimatorLand != null) {
            mPanelVisibleAnimatorLand.end();
        }

        Size windowSize = MultiDisplayManagerKt.getWindowSize(getContext());
        int count = getChildCount();
        // The portrait panel slides from -mPanelHeight to 0; the landscape one starts a full
        // window width away.
        mPanelVisibleAnimator = setupPanelAnimator(true, -mPanelHeight);
        mPanelVisibleAnimatorLand = setupPanelAnimator(true,
                -windowSize.width());

        ArrayList<Animator> animListLinePadding = new ArrayList<>();
        ArrayList<Animator> animListLineAlpha = new ArrayList<>();

        // Builds one translation animator and one alpha animator per child, starting with the last
        // child.
        getLineAnimator(count, animListLinePadding, animListLineAlpha, true);
        mLinePaddingVisibleAnimatorSet = new AnimatorSet();
        mLinePaddingVisibleAnimatorSet.setInterpolator(new OvershootInterpolator(OVERSHOOT_TENSION));
        mLinePaddingVisibleAnimatorSet.playTogether(animListLinePadding);

        mLineAlphaVisibleAnimatorSet = new AnimatorSet();
        mLineAlphaVisibleAnimatorSet.playTogether(animListLineAlpha);

        mPanelHiddenAnimator = setupPanelAnimator(false, -mPanelHeight);
        mPanelHiddenAnimatorLand = setupPanelAnimator(false, -windowSize.width());

        ArrayList<Animator> animListHiddenLinePadding = new ArrayList<>();
        ArrayList<Animator> animListHiddenLineAlpha = new ArrayList<>();

        getLineAnimator(count, animListHiddenLinePadding,
                animListHiddenLineAlpha, false);
        // The hidden line-translation set is only built on pad; otherwise it stays null, and
        // hiding lines only fades them.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            mLinePaddingHiddenAnimatorSet = new AnimatorSet();
            mLinePaddingHiddenAnimatorSet.setInterpolator(new AccelerateInterpolator());
            mLinePaddingHiddenAnimatorSet
                    .playTogether(animListHiddenLinePadding);
        }

        mLineAlphaHiddenAnimatorSet = new AnimatorSet();
        mLineAlphaHiddenAnimatorSet.playTogether(animListHiddenLineAlpha);
    }

    /**
     * Builds a 0-to-hidePos animator (accelerating) for hiding, or a hidePos-to-0 animator
     * (decelerating) for showing. On pad hidePos is replaced by the panel width plus the start
     * margin, so the portrait and landscape animators come out the same.
     */
    private ValueAnimator setupPanelAnimator(boolean isVisible, int hidePos) {
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            hidePos = -mPanelWidth - mLayoutMarginStart;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(isVisible ? hidePos
                : 0, isVisible ? 0 : hidePos);
        valueAnimator.setDuration(SHOW_PANEL_ANIMATION_TIME);
        valueAnimator.setInterpolator(isVisible ? new DecelerateInterpolator()
                : new AccelerateInterpolator());
        valueAnimator
                .addUpdateListener(animation -> {
                    final Object obj = animation.getAnimatedValue();
                    if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                        // Pad moves the panel sideways; otherwise the panel moves vertically.
                        setTranslationX(obj != null ? (float) obj : 0);
                    } else {
                        setTranslationY(obj != null ? (float) obj : 0);
                    }
                });
        return valueAnimator;
    }

    /**
     * Fills the two lists with one animator per child; the caller wraps them in sets that play
     * together. The loop runs i from 0 with index = count - 1 - i, so i = 0 is the last child.
     */
    private void getLineAnimator(int count,
            ArrayList<Animator> animListLinePadding,
            ArrayList<Animator> animListLineAlpha, boolean isVisible) {
        boolean isPortrait = !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE);
        for (int i = 0; i < count; i++) {

            final int index = count - 1 - i;
            final View button = getChildAt(index);
            // Portrait offsets grow by one group height per line. With mLastLinePos 40 and a group
            // height of 40, the last child starts at -40, the one before it at -80, and so on. On
            // pad every line starts one radio group width to the side.
            final int pos = isPortrait ? -mLastLinePos
                    - (mRadioGroupTranslationY * i) : mRadioGroupWidth;
            final int delayTime = isPortrait ? 0
                    : SHOW_LINE_ANIMATION_INTERVAL_TIME_FOR_PAD * (index);

            ValueAnimator valueAnimatorPadding = ValueAnimator.ofFloat(
                    isVisible ? pos : 0, isVisible ? 0 : pos);
            valueAnimatorPadding.setStartDelay(delayTime);
            valueAnimatorPadding.setDuration(isVisible ? SHOW_LINE_ANIMATION_TIME
                    : HIDE_PANEL_ANIMATION_TIME);
            valueAnimatorPadding.addUpdateListener(animation -> {
                float value = 0;
                Object obj = animation.getAnimatedValue();
                if (obj != null) {
                    value = (float) obj;
                }
                if (isPortrait) {
                    button.setTranslationY(value);
                } else {
                    // The value is negated, so on pad lines come in from the left.
                    button.setTranslationX(-value);
                }
                // Redraws the parent while children move.
                invalidate();
            });

            ValueAnimator valueAnimatorAlpha = ValueAnimator.ofFloat(isVisible ? 0f
                    : 1f, isVisible ? 1f : 0f);
            // Hiding fades every line at once, without the pad stagger.
            valueAnimatorAlpha.setStartDelay(isVisible ? delayTime : 0);
            valueAnimatorAlpha.setDuration(isVisible ? SHOW_LINE_ANIMATION_TIME
                    : HIDE_ALPHA_ANIMATION_TIME);
            valueAnimatorAlpha.addUpdateListener(animation -> {
                Object obj = animation.getAnimatedValue();
                button.setAlpha(obj != null ? (float) obj : 0);
            });

            // onAnimationEnd also fires when a running animator is cancelled or ended early, so
            // alpha snaps to the exact end value.
            valueAnimatorAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isVisible) {
                        button.setAlpha(1);
                    } else {
                        button.setAlpha(0);
                    }
                }
            });

            animListLineAlpha.add(valueAnimatorAlpha);
            animListLinePadding.add(valueAnimatorPadding);

        }
    }

    /**
     * Does nothing but clear the flag when already shown or showing. Otherwise it cancels the hide
     * animators and restarts each show animator with end() then start(). In non-pad landscape the
     * lines only fade in. It needs setLayoutReady to have built the animators.
     */
    public void animateVisible() {
        if (mIsHiddenOrHiding) {
            mPanelHiddenAnimator.cancel();
            mPanelHiddenAnimatorLand.cancel();
            mLineAlphaHiddenAnimatorSet.cancel();
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                // The hidden line-translation set is only cancelled on pad, the only case where
                // setupAnimators builds it.
                mLinePaddingHiddenAnimatorSet.cancel();
            }

            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) || isPortrait()) {
                mLinePaddingVisibleAnimatorSet.end();
                mLinePaddingVisibleAnimatorSet.start();
            }
            mLineAlphaVisibleAnimatorSet.end();
            mLineAlphaVisibleAnimatorSet.start();
            mPanelVisibleAnimator.end();
            mPanelVisibleAnimatorLand.end();
            if (isPortrait()) {
                mPanelVisibleAnimator.start();
            } else {
                mPanelVisibleAnimatorLand.start();
            }

        }
        mIsHiddenOrHiding = false;
    }

    /**
     * The null checks let this run before setLayoutReady; the flag is still set. The visible
     * animators are cancelled and then ended so their end listeners settle alpha at 1 before the
     * hide fade runs from 1 to 0.
     */
    public void animateHidden() {
        if (!mIsHiddenOrHiding) {
            if (mLinePaddingVisibleAnimatorSet != null) {
                mLinePaddingVisibleAnimatorSet.cancel();
                mLinePaddingVisibleAnimatorSet.end();
            }
            if (mLineAlphaVisibleAnimatorSet != null) {
                mLineAlphaVisibleAnimatorSet.cancel();
                mLineAlphaVisibleAnimatorSet.end();
            }
            if (mPanelVisibleAnimator != null) {
                mPanelVisibleAnimator.cancel();
                mPanelVisibleAnimator.end();
            }
            if (mPanelVisibleAnimatorLand != null) {
                mPanelVisibleAnimatorLand.cancel();
                mPanelVisibleAnimatorLand.end();
            }
            if (mPanelHiddenAnimator != null) {
                // Ending the hide animators first means start() below always runs from the
                // beginning.
                mPanelHiddenAnimator.end();
            }
            if (mPanelHiddenAnimatorLand != null) {
                mPanelHiddenAnimatorLand.end();
            }

            if (isPortrait()) {
                if (mPanelHiddenAnimator != null) {
                    mPanelHiddenAnimator.start();
                }
            } else {
                if (mPanelHiddenAnimatorLand != null) {
                    mPanelHiddenAnimatorLand.start();
                }
            }

            if (mLinePaddingHiddenAnimatorSet != null) {
                if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                    mLinePaddingHiddenAnimatorSet.end();
                    mLinePaddingHiddenAnimatorSet.start();
                }
            }
            if (mLineAlphaHiddenAnimatorSet != null) {
                mLineAlphaHiddenAnimatorSet.end();
                mLineAlphaHiddenAnimatorSet.start();
            }

        }
        mIsHiddenOrHiding = true;
    }

    public boolean isHiddenOrHiding() {
        return mIsHiddenOrHiding;
    }

    /**
     * Hiding also clears the picture-ratio click flag.
     */
    public void hide() {
        animateHidden();
        setIsPictureRatioClicked(false);
        mIsShownOrshowing = false;
    }

    public void show() {
        // The flag has to be set first: otherwise updatePanelSize sets the view GONE and returns.
        mIsShownOrshowing = true;
        updateButtonStatus();
        updatePanelSize();
        setVisibility(View.VISIBLE);
        animateVisible();
        requestFullRatioFocus();
    }

    /**
     * Posted, so it runs after the view has been laid out. When the first option group carries the
     * ratio key tag, its last child takes focus; a group with no children is skipped.
     */
    private void requestFullRatioFocus() {
        post(() -> {
            ViewGroup viewGroup = (ViewGroup) mMoreModeOptions.getChildAt(0);
            if ("pref_camera_back_ratio_key".equals(viewGroup.getTag())) {
                int childIndex = viewGroup.getChildCount() - 1;
                if (childIndex >= 0 ) {
                    viewGroup.getChildAt(childIndex).requestFocus();
                }
            }
        });
    }

    private void updateShowButtons() {
        mShowViews.clear();
        // Only children that are VISIBLE take part in the spacing.
        for (int i = 0; i < mMoreModeOptionsButtons.getChildCount(); i++) {
            View button = mMoreModeOptionsButtons.getChildAt(i);
            if ((button != null) && (button.getVisibility() == View.VISIBLE)) {
                mShowViews.add(button);
            }
        }
    }

    private void updateButtonStatus() {
        updateShowButtons();
        updateButtonsParams();
    }

    /**
     * Spreads the shown buttons evenly: the leftover width is divided among the gaps. For example,
     * a width of 1080 minus 2 * 40 padding leaves 1000; items of 100 + 2 * 10 = 120 and 5 buttons
     * give (1000 - 600) / 4 = 100.
     */
    public void updateButtonsParams() {
        Size windowSize = MultiDisplayManagerKt.getWindowSize(getContext());
        int panelWidth = AppFeatures
                .supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) ? mPanelWidth : windowSize
                .width();
        panelWidth -= mLayoutPaddingH * 2;
        int buttonItemWidth = mButtonWidth + mTextMargin * 2;
        final int count = mShowViews.size();

        // With one button or none there are no gaps, so mButtonMargin keeps its last value; when
        // the items are wider than the panel it comes out negative.
        if (count > 1) {
            mButtonMargin = (panelWidth - (count * buttonItemWidth))
                    / (count - 1);
        }
        // Every button except the last gets the gap as its right margin.
        for (int index = 0; index < mShowViews.size() - 1; index++) {
            LayoutParams params = (LinearLayout.LayoutParams) (mShowViews
                    .get(index)).getLayoutParams();
            params.rightMargin = mButtonMargin;
        }
    }

    /**
     * Resizes the panel for the current mode; while not shown it just hides the view.
     */
    private void updatePanelSize() {
        if (!mIsShownOrshowing) {
            setVisibility(View.GONE);
            return;
        }

        FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Pad uses a fixed-size panel centred vertically.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            mMoreModeOptions.setBackground(getResources().getDrawable(
                    R.drawable.moresettings_background));
            panelParams.gravity = Gravity.CENTER_VERTICAL;
            panelParams.width = mPanelWidth;
            panelParams.height = mPanelHeight;
        } else {
            int offset;
            Size windowSize = MultiDisplayManagerKt.getWindowSize(getContext());
            if (isPortrait()) {
                panelParams.width = windowSize.width();
                panelParams.height = mPanelHeight;
                mMoreModeOptions.setPadding(mLayoutPaddingH, mLayoutPaddingV,
                        mLayoutPaddingH, mLayoutPaddingV);
            } else {
                // Landscape uses a square as wide as the window, with padding that centres the
                // content. Example: width 1080 and panel height 220 give an offset of (1080 - 220)
                // / 2 = 430.
                panelParams.width = windowSize.width();
                panelParams.height = windowSize.width();
                offset = (windowSize.width() - mPanelHeight) / 2;
                mMoreModeOptions.setPadding(mLayoutPaddingH, mLayoutPaddingV
                        + offset, mLayoutPaddingH, mLayoutPaddingV + offset);
            }

        }
    }

    /**
     * Updates the background before the size so both reflect the new rotation.
     */
    public void onOrientationChanged(int orientation) {
        mOrientation = orientation;
        updatePanelBackground();
        updatePanelSize();
    }

    private void updatePanelBackground() {
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            mMoreModeOptions.setBackground(getResources().getDrawable(
                    R.drawable.moresettings_background));
        } else {
            // 90 and 270 each take the drawable whose name carries the other angle.
            switch (mOrientation) {
                case 90:
                    mMoreModeOptions.setBackground(getResources().getDrawable(
                            R.drawable.moresettings_background_270));
                    break;
                case 180:
                    mMoreModeOptions.setBackground(getResources().getDrawable(
                            R.drawable.moresettings_background_180));
                    break;
                case 270:
                    mMoreModeOptions.setBackground(getResources().getDrawable(
                            R.drawable.moresettings_background_90));
                    break;
                default:
                    mMoreModeOptions.setBackground(getResources().getDrawable(
                            R.drawable.moresettings_background_0));
                    break;
            }
        }
    }

    /**
     * 0 and 180 count as portrait; any other value counts as landscape.
     */
    private boolean isPortrait() {
        return (mOrientation == 0)
                || (mOrientation == 180);
    }

    /**
     * The Y axis is used only in non-pad portrait; pad and landscape read X.
     */
    private boolean needPositionY() {
        return !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) && isPortrait();
    }

}
