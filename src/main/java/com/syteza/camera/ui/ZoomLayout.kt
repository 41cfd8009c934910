/*
 * Runs the camera zoom overlay. A frame holds a zoom switch button, a ruler for fine zoom and a
 * centre readout (text plus circular progress), and it routes taps, drags, pinch scaling and the
 * stepped zoomIn/zoomOut calls to them. setupZoom must run first with a non-null listener: it
 * stores the ratio range and preset list, builds the ruler units and positions the children. With
 * no listener the overlay is hidden and every gesture handler returns early. Gestures on the
 * switch button or the visible ruler go through sendDelayedMsg, which shows the ruler and restarts
 * a 3-second mHandler timer; when that timer fires, the ruler animates away and the button comes
 * back. Positions depend on landscape versus portrait and a pad-compatibility feature flag, and
 * are recomputed when the orientation or multi-window mode changes.
 */
package com.syteza.camera.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.syteza.camera.app.AppFeatures
import com.syteza.camera.common.R
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.manager.AnimationEndListener
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.manager.isLandscapeView
import com.syteza.camera.util.AccessibilityHelper
import com.syteza.camera.util.SystemUiHelper

/**
 * No ScaleGestureDetector is created in this class, so onScale, onScaleBegin and onScaleEnd run
 * only when some detector is given this object as its listener. The Rotatable part is
 * setOrientation, which passes rotation on to the three child views.
 */
class ZoomLayout(context: Context, attrs: AttributeSet) : RotateLayout(context, attrs),
    ScaleGestureDetector.OnScaleGestureListener, Rotatable {
    /**
     * Set once a drag leaves the slop square around the down point (mDownRect). Until then, MOVE
     * events are not passed to the ruler. It is reset on every down and up.
     */
    private var mScrollStarted = false
    /**
     * mZoomIn and mZoomOut mark a running stepped zoom loop in mZoomRunnable. At most one of them
     * is set at a time, and both are cleared at a range limit or by zoomEnd.
     */
    private var mZoomIn = false
    private var mZoomOut = false
    /**
     * The zoom value last shown. It is set by ruler scroll callbacks, switch button changes and
     * setupZoom, and updateRulerViewLayout restores it to the ruler after a relayout.
     */
    var currentRatio = 0.0f
    /**
     * When true, the pad landscape layout reserves the navigation bar height as the right margin.
     */
    var captureIntent = false
    private var mButtonAnimation: AlphaAnimation? = null
    private var mRulerAnimation: AnimationSet? = null
    private val mRulerRect = Rect()
    private val mSwitchButtonRect = Rect()
    /**
     * The slop square built on ACTION_DOWN. onScroll dereferences it without a null check, so a
     * down must come before any move.
     */
    private var mDownRect: Rect? = null
    /**
     * True while a touch that began on the middle switch button can still count as a tap. Leaving
     * the slop square or a long press clears it.
     */
    private var mDeferConfirmSingleTap = false
    /**
     * Wall-clock time of that down, compared in onUp with DEFAULT_LONG_PRESS_TIMEOUT to tell a tap
     * from a long hold.
     */
    private var mDownTime: Long = 0
    /**
     * Picks the clamping rules in mZoomRunnable and onScale. When set, zooming pauses at 1.0x when
     * it crosses that value, instead of moving freely across the whole range.
     */
    private var mBreakZoomWhen1X = false
    /**
     * The lower zoom limit in use. It can be raised to 1.0 by setIsShowZoomSwitch while
     * mMinRatioReal keeps the value given to setupZoom.
     */
    private var mMinRatio = 1.0f
    /**
     * The upper zoom limit, rounded to a whole number in setupZoom. initBuilderList uses it to
     * count the whole-step divisions of the ruler.
     */
    private var mMaxRatio = 1.0f
    /**
     * mScaleStartRatio, mCurScaleRatio and mMaxRatioDuringScale are seeded from the ruler when a
     * pinch or a stepped zoom starts. mCurScaleRatio then builds up the value that is being aimed
     * for.
     */
    private var mScaleStartRatio = 1.0f
    private var mCurScaleRatio = 1.0f

    /**
     * The highest value reached during the current gesture. It is used only by the
     * mBreakZoomWhen1X rules, to tell whether a gesture that started at exactly 1.0 has gone up or
     * down.
     */
    private var mMaxRatioDuringScale = 1.0f
    /**
     * Zoom is enabled only while this is non-null. onDown, onScroll, onUp, onScale, onLongPress,
     * zoomIn and zoomOut all return early without it.
     */
    var mZoomListener: PreviewOverlay.OnZoomChangedListener? = null
    /**
     * Guards showZoomView against starting the show animation again. It is cleared when the hide
     * animation ends, or by resetZoomLayout and hideZoomLayout.
     */
    private var mRulerViewShow = false
    /**
     * Throttle deadline in uptime milliseconds. Ruler updates from a pinch or a stepped zoom are
     * skipped until the clock passes it, then it moves ZOOM_MINIMUM_WAIT_MILLIS ahead.
     */
    private var mDelayZoomCallUntilMillis: Long = 0
    /**
     * Whether the switch button should come back after the ruler hides, and whether
     * resetZoomLayout makes it VISIBLE or INVISIBLE.
     */
    private var mNeedSwitchButton = false
    /**
     * The last configuration orientation handled. It keeps onConfigurationChanged from
     * repositioning when other settings change.
     */
    private var mLastLayoutOrientation = 0
    /**
     * mWidth through mBottomMargin are optional layout overrides from setUpLayoutWidthAndHeight. A
     * null value means the default in updateZoomLayoutPosition or the child layout methods.
     */
    private var mWidth: Int? = null
    private var mHeight: Int? = null
    private var mLayoutGravity: Int? = null
    private var mTopMargin: Int? = null
    private var mBottomMargin: Int? = null

    /**
     * Drives the circular progress from the old ratio to a newly tapped preset. A new tap cancels
     * the one still running.
     */
    private var mZoomAnimator: ValueAnimator? = null

    /**
     * The preset ratios shown on the switch button and labelled on the ruler. It may be a filtered
     * copy that has only the values of 1.0 and above.
     */
    private var mCurrentFloatArray = floatArrayOf(2.0f, 1.0f)
    private var mIsFrontLight = false


    /**
     * Returns a new array without entries below 1.0 and keeps the order, for example [0.6, 1.0,
     * 2.0] becomes [1.0, 2.0]. An input with no such entries gives an empty array.
     */
    private fun removeTarget(array: FloatArray): FloatArray {
        val temp = mutableListOf<Float>()
        array.forEach {
            if (it >= 1.0)
                temp.add(it)
        }


        return temp.toFloatArray()
    }


    /**
     * mMinRatioReal and mFloatArrayReal keep the unfiltered range and presets from setupZoom, so
     * setIsShowZoomSwitch can bring them back after hiding the wide ratios.
     */
    private var mMinRatioReal = 1.0f
    private var mFloatArrayReal = floatArrayOf(2.0f, 1.0f)
    /**
     * Only when hideWideZoom is set and the real minimum is below 1.0 does this clamp the minimum
     * to 1.0 and drop the sub-1.0 presets. Otherwise it restores the real values. The button and
     * the ruler units are rebuilt either way, because both show the presets and the range.
     */
    fun setIsShowZoomSwitch(hideWideZoom: Boolean, showSwitchButton: Boolean) {
        mMinRatio = if (hideWideZoom && mMinRatioReal < 1) 1.0f else mMinRatioReal
        mCurrentFloatArray =
            if (hideWideZoom && mMinRatioReal < 1) removeTarget(mCurrentFloatArray) else mFloatArrayReal
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).notifyValueList(
            mCurrentFloatArray,
            mIsFrontLight
        )
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).updateUnits(
            initBuilderList(),
            false
        )
        // This sets only the flag. The button's current visibility changes on the next reset or
        // hide animation.
        mNeedSwitchButton = showSwitchButton
    }

    /**
     * Only stored here. It is sent to the button with the next notifyValueList from
     * setIsShowZoomSwitch or resetZoomLayout.
     */
    fun setIsFrontLight(isFrontLight: Boolean) {
        mIsFrontLight = isFrontLight
    }

    /**
     * Read once at construction. It changes ruler unit order, label indexes and the layout of the
     * layout root, the button and the ruler for pad-compatible devices.
     */
    private val mPadCompatible = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)

    /**
     * Main-thread message handler. DELAY (the 3-second timeout from sendDelayedMsg) hides the
     * ruler, and LONG_PRESS (armed in onDown) carries the touch Point in msg.obj. Returning true
     * marks every message as handled.
     */
    @SuppressLint("HandlerLeak")
    val mHandler = Handler { msg ->
        when (msg.what) {
            DELAY -> {
                hideZoomView()
            }

            LONG_PRESS -> onLongPress(msg.obj as Point)
        }
        true
    }

    /**
     * Entry point for a camera mode. The order matters: mNeedSwitchButton is set before the
     * visibility change, because setVisibility(VISIBLE) calls resetZoomLayout, which reads it. The
     * ratios must be stored before initBuilderList builds the ruler units from them.
     */
    fun setupZoom(
        zoomMaxRatio: Float,
        zoomMinRatio: Float,
        zoom: Float,
        zoomValueList: FloatArray,
        switchButton: Boolean,
        zoomChangeListener: PreviewOverlay.OnZoomChangedListener?,
        isAudioZoom: Boolean,
        showTvMiddleOnly: Boolean
    ) {
        // A null listener hides the whole overlay and returns before any ratio is stored, so the
        // old range stays in place.
        mNeedSwitchButton = switchButton
        clearZoomLayout()
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility = GONE
        val switchButtonView = findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton)
        switchButtonView.visibility = if (switchButton) VISIBLE else INVISIBLE
        visibility = if (zoomChangeListener == null) {
            GONE
        } else {
            VISIBLE
        }
        if (zoomChangeListener == null) return
        // The ruler and button values are reset before the new range is stored, so the ruler
        // briefly holds the new zoom under its old units.
        resetZoomBarValue(zoom)
        // Rounded because the ruler has whole-step divisions. For example 9.6 becomes 10.0, and
        // 2.4 becomes 2.0.
        mMaxRatio = Math.round(zoomMaxRatio).toFloat()
        mMinRatio = zoomMinRatio
        mMinRatioReal = mMinRatio
        mCurrentFloatArray = zoomValueList
        mFloatArrayReal = zoomValueList
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).updateUnits(
            initBuilderList(),
            false
        )
        currentRatio = zoom
        Log.d(TAG, "setupZoom : zoomMaxRatio = $zoomMaxRatio , zoomMinRatio = $zoomMinRatio, zoom = $zoom")
        setOnZoomChangedListener(zoomChangeListener)

        // The button is set up again only when any of value, max, min, preset list or
        // showTvMiddleOnly differs from what it holds. The list check compares FloatArray
        // references, so a new array with equal contents still causes a rebuild.
        if (switchButton) {
            if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).mValue != zoom) {
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setUpZoomBtn(
                    zoomMaxRatio,
                    zoomMinRatio,
                    zoom,
                    zoomValueList,
                    showTvMiddleOnly
                )
            } else {
                if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).maxValue != zoomMaxRatio) {
                    findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setUpZoomBtn(
                        zoomMaxRatio,
                        zoomMinRatio,
                        zoom,
                        zoomValueList,
                        showTvMiddleOnly
                    )

                } else {
                    if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).minValue != zoomMinRatio) {
                        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setUpZoomBtn(
                            zoomMaxRatio,
                            zoomMinRatio,
                            zoom,
                            zoomValueList,
                            showTvMiddleOnly
                        )
                    } else {
                        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).mValueList != zoomValueList) {
                            findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setUpZoomBtn(
                                zoomMaxRatio,
                                zoomMinRatio,
                                zoom,
                                zoomValueList,
                                showTvMiddleOnly
                            )
                        } else {
                            if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).mShowTvMiddleOnly != showTvMiddleOnly) {
                                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setUpZoomBtn(
                                    zoomMaxRatio,
                                    zoomMinRatio,
                                    zoom,
                                    zoomValueList,
                                    showTvMiddleOnly
                                )
                            }
                        }

                    }
                }
            }


        }
        updateZoomLayoutPosition()
        findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).setSupportZoom(isAudioZoom)
        // The progress view is looked up with a null check, so layouts without it still work. Its
        // range comes from the raw ratios, not from the rounded mMaxRatio.
        if (findViewById<CircleProgressView>(R.id.circleProgressView) != null) {
            findViewById<CircleProgressView>(R.id.circleProgressView)
                .initValue(zoomMinRatio, zoomMaxRatio)
        }
    }

    /**
     * Stores the size, gravity and margin overrides and applies them at once. Passing null for a
     * value goes back to its default in the layout methods.
     */
    fun setUpLayoutWidthAndHeight(
        width: Int?,
        height: Int?,
        gravity: Int?,
        topMargin: Int?,
        switchBottomMargin: Int?
    ) {
        mWidth = width
        mHeight = height
        mLayoutGravity = gravity
        mTopMargin = topMargin
        mBottomMargin = switchBottomMargin
        updateZoomLayoutPosition()
    }

    fun setIsAudioZoom(isAudioZoom: Boolean) {
        if (findViewById<RotateLinearLayout>(R.id.rotateLinearLayout) != null) {
            findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).setSupportZoom(isAudioZoom)
        }
    }

    /**
     * Writes the raw Float into the centre text, so 2.0 shows as "2.0x", and moves the circular
     * progress with no animation.
     */
    private fun setCenterText(value: Float) {
        findViewById<RotateTextView>(R.id.centerZoomValue).text = "${value}x"
        findViewById<CircleProgressView>(R.id.circleProgressView).setValue(value)
    }

    /**
     * Runs only once per show cycle, and only when zoom is enabled and not in click-only mode. If
     * the switch button is on screen, it fades out over 100 ms first. Then the ruler slides in
     * from one self-length to the right (landscape) or below (portrait) while fading in, and the
     * centre readout fades in with it.
     */
    private fun showZoomView() {
        if (mRulerViewShow) {
            return
        }
        if (mZoomListener == null) return
        if (mZoomListener!!.isZoomEnable() && !enableClickOnly()) {
            // Any pending fade-out of the centre readout is cancelled so that it does not hide the
            // readout that is being shown.
            mHandler.removeCallbacks(mDisappearCenterZoomRunnable)
            val isLandscape = isLandscapeView(context)
            mRulerViewShow = true
            mZoomListener!!.onShowZoomRuler(false)
            //if the ruler animation has not begun, hasEnded() always returns false
            if (mButtonAnimation != null && !mRulerAnimation!!.hasEnded()) {
                mButtonAnimation!!.cancel()
            }
            if (mRulerAnimation != null && !mRulerAnimation!!.hasEnded()) {
                mRulerAnimation!!.cancel()
            }
            // A fresh set is built on each call because it is also the one the later hide path
            // cancels.
            mRulerAnimation = AnimationSet(true)
            mRulerAnimation!!.interpolator = DecelerateInterpolator()
            val translateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                if (isLandscape) 1f else 0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                if (isLandscape) 0f else 1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
            mRulerAnimation!!.addAnimation(translateAnimation)
            // The 200 ms fade is added to the ruler set and is also started on the centre layout.
            // When it ends, the centre layout is made VISIBLE.
            val appearAlphaAnimation: Animation = AlphaAnimation(0f, 1f)
            appearAlphaAnimation.duration = 200L
            appearAlphaAnimation.setAnimationListener(object : AnimationEndListener() {
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility = VISIBLE
                }
            })
            mRulerAnimation!!.addAnimation(appearAlphaAnimation)
            mButtonAnimation = AlphaAnimation(1f, 0f)
            mButtonAnimation!!.interpolator = DecelerateInterpolator()
            mButtonAnimation!!.duration = 100L
            //当switch button invisible end时开始RulerView动画
            mButtonAnimation!!.setAnimationListener(object : AnimationEndListener() {
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).visibility = GONE
                    // Runs only after the button fade, so the button and the ruler never take
                    // input at the same time during the change.
                    findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility = VISIBLE
                    // When accessibility is on, the ruler becomes focusable and takes
                    // accessibility focus, so spoken feedback moves to it.
                    if (AccessibilityHelper.isAccessibilityEnabled(context)) {
                        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).isFocusable = true
                        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null)
                    }
                    findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).startAnimation(
                        mRulerAnimation
                    )
                    findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).startAnimation(
                        appearAlphaAnimation
                    )
                }
            })
            if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).isShown) {
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).startAnimation(
                    mButtonAnimation
                )
            } else {
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility = VISIBLE
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).startAnimation(
                    mRulerAnimation
                )
                findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).startAnimation(
                    appearAlphaAnimation
                )
            }
        }
    }

    /**
     * True only for exactly that max/min pair. In that case showZoomView never shows the ruler,
     * and zooming is left to the button.
     */
    private fun enableClickOnly(): Boolean {
        return mMaxRatio == 1.0f && mMinRatio == 0.6f
    }

    /**
     * This is the reverse of showZoomView. It first cancels any show or hide animation still
     * running, then slides the ruler back toward the edge it came from while fading it and the
     * centre readout out over 200 ms.
     */
    fun hideZoomView() {
        //如果是GONE，直接返回
        if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility != VISIBLE) {
            return
        }
        if (mRulerAnimation != null && !mRulerAnimation!!.hasEnded()) {
            mRulerAnimation!!.cancel()
        }
        if (mButtonAnimation != null && !mButtonAnimation!!.hasEnded()) {
            mButtonAnimation!!.cancel()
        }
        val isLandscape = isLandscapeView(context)
        // The button fade-in is prepared here but starts only from the ruler's end listener, and
        // only when mNeedSwitchButton is set.
        mButtonAnimation = AlphaAnimation(0f, 1f)
        mButtonAnimation!!.duration = 100L
        mButtonAnimation!!.interpolator = DecelerateInterpolator()
        mButtonAnimation!!.setAnimationListener(object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).visibility = VISIBLE
            }
        })
        mRulerAnimation = AnimationSet(true)
        mRulerAnimation!!.interpolator = DecelerateInterpolator()
        mRulerAnimation!!.duration = 200L
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            if (isLandscape) 1f else 0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            if (isLandscape) 0f else 1f
        )
        mRulerAnimation!!.addAnimation(translateAnimation)
        val disAppearAlphaAnimation = AlphaAnimation(1f, 0f)
        disAppearAlphaAnimation.duration = 200L
        mRulerAnimation!!.addAnimation(disAppearAlphaAnimation)
        // The end listener finishes the hide: it clears mRulerViewShow so the next showZoomView
        // can run, sets the ruler and the readout to GONE, and tells the listener that the ruler
        // is hidden.
        mRulerAnimation!!.setAnimationListener(object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                mRulerViewShow = false
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility = GONE
                if (mZoomListener != null) {
                    mZoomListener!!.onHideZoomRuler(true)
                }
                findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility = GONE
                if (mNeedSwitchButton) {
                    findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).startAnimation(
                        mButtonAnimation
                    )
                }
            }
        })
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).startAnimation(mRulerAnimation)
        findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).startAnimation(
            disAppearAlphaAnimation
        )
    }


    /**
     * Each call shows the ruler if it is not shown yet, then starts the 3-second auto-hide again.
     * Steady interaction keeps the ruler up, and it hides 3 s after the last call.
     */
    private fun sendDelayedMsg() {
        showZoomView()
        mHandler.removeMessages(DELAY)
        mHandler.sendEmptyMessageDelayed(DELAY, 3000)
    }


    /**
     * Handles preset taps on the switch button. It announces the new value, shows the centre
     * readout, animates the progress from the old ratio to the new one over 600 ms, moves the
     * ruler with animation and tells the button without animation.
     */
    private val zoomSwitchButtonListener: ZoomSwitchButton.ZoomSwitchButtonListener =
        object : ZoomSwitchButton.ZoomSwitchButtonListener {

            override fun onValueChange(value: Float) {
                // Whole values lose their decimals. For example 2.0 gives 20 % 10 = 0 and so "2x",
                // while 0.6 gives a remainder of 6 and stays "0.6x".
                val text = if ((value * 10) % 10 == 0f) {
                    "${value.toInt()}x"
                } else {
                    "${value}x"
                }
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).contentDescription = text
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).announceForAccessibility(text)
                // A fade-out scheduled earlier is cancelled so it cannot hide the readout this tap
                // is about to show.
                mHandler.removeCallbacks(mDisappearCenterZoomRunnable)
                if (findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility == GONE) {
                    findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility = VISIBLE
                    val alpha = AlphaAnimation(0f, 1f)
                    alpha.duration = 200L
                    findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).startAnimation(alpha)
                }
                if (mZoomAnimator != null && mZoomAnimator!!.isRunning) {
                    mZoomAnimator!!.cancel()
                }
                mZoomAnimator = ValueAnimator.ofFloat(currentRatio, value)
                // currentRatio is set to the target before the animation runs. The centre text
                // shows the target while only the progress arc sweeps.
                currentRatio = value
                mZoomAnimator?.duration = 600
                mZoomAnimator?.repeatCount = 0
                mZoomAnimator?.repeatMode = ValueAnimator.RESTART
                mZoomAnimator?.addUpdateListener {
                    val animatedValue = it.animatedValue as Float
                    findViewById<CircleProgressView>(R.id.circleProgressView).setValue(
                        animatedValue
                    )
                    findViewById<RotateTextView>(R.id.centerZoomValue).text = "${currentRatio}x"
                }
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setCurrentValue(
                    value,
                    true
                )
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onListenerCallback()
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setValue(
                    value, false
                )
                mZoomAnimator?.start()
                mZoomAnimator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    // After the sweep, the readout is planned to fade after 2 s and the listener
                    // hears that the zoom has ended.
                    override fun onAnimationEnd(animation: Animator) {
                        mHandler.postDelayed(mDisappearCenterZoomRunnable, 2000)
                        mZoomListener?.onZoomEnd()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }

            // Passes the button's zoom animation state straight through to the listener when one
            // is set.
            override fun onDuringZoomAnimation(isDuringZoom: Boolean, endValue: Float) {
                if (mZoomListener != null) {
                    mZoomListener!!.onDuringZoomAnimation(isDuringZoom, endValue)
                }
            }
        }

    /**
     * Fades the centre readout out over 200 ms and then sets it to GONE. It does nothing if the
     * readout is already gone. It is posted with a delay and is removed whenever new zoom feedback
     * has to stay on screen.
     */
    private val mDisappearCenterZoomRunnable = Runnable {
        if (findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility == GONE) return@Runnable
        val alpha = AlphaAnimation(1f, 0f)
        alpha.duration = 200L
        alpha.setAnimationListener(object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility = GONE
            }
        })
        findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).startAnimation(alpha)

    }

    /**
     * A null listener, or a missing ruler, leaves the whole layout with zoom disabled. The ruler
     * gets the listener only in the non-null case, so it keeps any listener it had before.
     */
    private fun setOnZoomChangedListener(onZoomChangedListener: PreviewOverlay.OnZoomChangedListener?) {
        if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView) == null || onZoomChangedListener == null
        ) {
            mZoomListener = null
            return
        }
        mZoomListener = onZoomChangedListener
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setOnZoomChangedListener(
            onZoomChangedListener
        )
    }

    /**
     * Builds the ruler units. An upper unit runs from 1.0 to mMaxRatio in whole steps of 10 ticks
     * each, and a lower unit runs from mMinRatio to 1.0 with 8 ticks. Each unit is added only when
     * its side of the range exists. The order is reversed in portrait on non-pad devices.
     */
    private fun initBuilderList(): MutableList<FixedRulerView.UnitBuilder> {

        val list = mutableListOf<FixedRulerView.UnitBuilder>()
        if (mCurrentFloatArray == null) return list
        val u1 = FixedRulerView.UnitBuilder()
        val u1Indexes = mutableListOf<Int>()
        val u1Texts = mutableListOf<String>()
        // The number of whole steps from 1.0 to the max, with a floor of 1. The upper unit is
        // built only when this is above 1. For example max 10 gives 9 steps, while max 2 gives 1
        // and so no upper unit.
        var u1Count = if (mMaxRatio > 1f) (mMaxRatio - 1).toInt() else 1
        if (u1Count > 1) {
            if (mPadCompatible) {
                // On pad-compatible devices, index 0 holds the max label, and each preset of 1.0
                // or more is placed at (max - preset) steps. For example max 10 and preset 2.0
                // give index 8.
                u1Indexes.add(0)
                u1Texts.add("${mMaxRatio.toInt()}x")
                mCurrentFloatArray!!.forEach {
                    if (it < 1f) return@forEach
                    u1Texts.add("${it}x")
                    u1Indexes.add((mMaxRatio - it).toInt())
                }
            } else {
                // Example in portrait with max 10 and presets [2.0, 1.0]: the reversed order gives
                // 1.0 at index 0 and 2.0 at index 1, and then "10x" at index 9.
                if (!isLandscapeView(context)) {
                    // In portrait, indexes count whole steps up from 1x. The max label
                    // is placed last at u1Count, the far end of the unit.
                    mCurrentFloatArray!!.reversed().forEachIndexed { index, f ->
                        if (f < 1f) return@forEachIndexed
                        u1Indexes.add((f - 1).toInt())
                        u1Texts.add("${f}x")
                    }
                    u1Indexes.add(u1Count)
                    u1Texts.add("${mMaxRatio.toInt()}x")
                } else {
                    // Landscape counts down from the max. With max 10, "10x" is at index 0, 2.0 at
                    // index 8 and 1.0 at index 9.
                    u1Indexes.add(0)
                    u1Texts.add("${mMaxRatio.toInt()}x")

                    mCurrentFloatArray!!.forEach {
                        if (it < 1f) return@forEach
                        u1Texts.add("${it}x")
                        u1Indexes.add((mMaxRatio - it).toInt())
                    }
                }
            }
            u1.minValue(1.0f)
                .maxValue(mMaxRatio)
                .textIndexes(u1Indexes)
                .texts(u1Texts)
                .scaleCount(10)
                .count(u1Count)
                .precision(0.1f)
                .scaleMargin(resources.getDimensionPixelOffset(R.dimen.scale_spacing_zoom))
            list.add(u1)
        }

        // The lower unit exists only when the range goes below 1.0.
        if (mMinRatio < 1.0f) {
            val u2 = FixedRulerView.UnitBuilder()
            val u2Indexes = mutableListOf<Int>()
            val u2Texts = mutableListOf<String>()
            // With no range above 1.0, this unit carries both end labels: 1x at index 0 and the
            // minimum at index 1.
            if (mMaxRatio == 1.0f) {
                u2Indexes.add(0)
                u2Texts.add("1x")
                u2Indexes.add(1)
                u2Texts.add("$mMinRatio" + "x")
            } else {
                // Otherwise only the minimum is labelled. It goes at the far index 1 in landscape
                // or pad, and at index 0 in portrait, where the list is reversed after this.
                u2Indexes.add(if (isLandscapeView(context) || mPadCompatible) 1 else 0)
                u2Texts.add("${mMinRatio}x")
            }
            u2.minValue(mMinRatio)
                .maxValue(1.0f)
                .textIndexes(u2Indexes)
                .texts(u2Texts)
                .scaleCount(8)
                .count(1)
                .precision(0.1f)
            list.add(u2)
        }

        // Portrait on non-pad devices puts the lower unit first, which matches the way the upper
        // unit's indexes count up from 1x.
        return if (isLandscapeView(context) || mPadCompatible) list else invertList(list)
    }

    /**
     * Returns a new list in reverse order and leaves the input unchanged.
     */
    private fun invertList(list: MutableList<FixedRulerView.UnitBuilder>): MutableList<FixedRulerView.UnitBuilder> {
        val invertedList = mutableListOf<FixedRulerView.UnitBuilder>()
        for (i in list.size - 1 downTo 0) {
            invertedList.add(list[i])
        }
        return invertedList
    }

    /**
     * Sets the ruler and the button to the value without animation.
     */
    fun resetZoomBarValue(zoomvalue: Float) {
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setCurrentValue(
            zoomvalue,
            false
        )
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setValue(zoomvalue, false)
    }

    /**
     * Called on every setVisibility(VISIBLE). It drops running animations, hides the ruler and the
     * readout, gives the button its preset list again and clears mRulerViewShow, so the next
     * interaction starts from the button state.
     */
    fun resetZoomLayout() {
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).clearAnimation()
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).clearAnimation()
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).clearAnimation()
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility = GONE
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).visibility =
            if (mNeedSwitchButton) VISIBLE else INVISIBLE
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).notifyValueList(
            mCurrentFloatArray,
            mIsFrontLight
        )
        findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).visibility = GONE
        findViewById<RotateTextView>(R.id.centerZoomValue).text = ""
        mRulerViewShow = false
    }

    /**
     * After this, every gesture handler returns early until setupZoom installs a listener again.
     * mNeedSwitchButton is also cleared, so the hide animation will not bring the button back.
     */
    fun clearZoomStatus() {
        mNeedSwitchButton = false
        mZoomListener = null
    }

    /**
     * Handles touches from outside this view while the ruler is shown, one pointer only. DOWN sets
     * an empty slop rect, which contains no point, so the first MOVE only sets mScrollStarted and
     * the moves after it scroll the ruler.
     */
    fun detectOutSiteTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount != 1 || !findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).isShown) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownRect = Rect()
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onDown(event)
                // The down also restarts the auto-hide timer, so a touch that just rests on the
                // ruler keeps it open.
                sendDelayedMsg()
                return true
            }

            MotionEvent.ACTION_UP -> {
                return onUp(event)
            }

            MotionEvent.ACTION_MOVE -> {
                return onScroll(event)
            }
        }
        return false
    }

    /**
     * The null check lets this run on layouts without the button. Only clickability changes, not
     * visibility.
     */
    fun setZoomSwitchEnable(enable: Boolean) {
        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton) != null) {
            findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).isClickable = enable
        }
    }

    override fun setOrientation(orientation: Int, animation: Boolean) {
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setOrientation(
            orientation, animation
        )
        findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).setOrientation(
            orientation, animation
        )
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setOrientation(orientation)
    }

    /**
     * Starts the stepped loop in mZoomRunnable. It is ignored when zoom is disabled or a loop is
     * already running. The run is synchronous, so the first step happens during this call.
     */
    fun zoomIn() {
        if (mZoomListener == null) return
        if (!mZoomListener!!.isZoomEnable() || mZoomIn || mZoomOut) return
        mScaleStartRatio = findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).getCurrentValue()
        mMaxRatioDuringScale = mScaleStartRatio
        mCurScaleRatio = mScaleStartRatio
        mZoomIn = true
        mZoomRunnable.run()
    }

    fun zoomOut() {
        if (mZoomListener == null) return
        if (!mZoomListener!!.isZoomEnable() || mZoomIn || mZoomOut) return
        mScaleStartRatio = findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).getCurrentValue()
        mMaxRatioDuringScale = mScaleStartRatio
        mCurScaleRatio = mScaleStartRatio
        mZoomOut = true
        mZoomRunnable.run()
    }

    /**
     * One step of the zoomIn/zoomOut loop. With mZoomIn set the ruler value goes down 0.2 each
     * tick, and with mZoomOut set it goes up 0.2. The result is clamped, pushed to the ruler
     * (throttled), and the runnable posts itself again every DELAY_MILS ms until a limit or
     * zoomEnd clears the flags.
     */
    private val mZoomRunnable: Runnable = object : Runnable {
        override fun run() {
            // A post still waiting after zoomEnd lands here and stops.
            if (!mZoomIn && !mZoomOut) return
            // Each step starts from the ruler's current value, not from mCurScaleRatio. A step the
            // throttle skipped is therefore lost and not built up.
            mCurScaleRatio = if (mZoomIn) {
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).getCurrentValue() - 0.2f
            } else {
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).getCurrentValue() + 0.2f
            }

            run clamp@{
                val mMaxRatioWhenStartZoom: Float
                val mMinRatioWhenStartZoom: Float
                // When mBreakZoomWhen1X is set, a gesture that starts below 1.0 stops at 1.0 on
                // the way up, one that starts at or above 1.0 stops at 1.0 on the way down, and
                // only a gesture that starts at exactly 1.0 and never rises above it may go below,
                // down to mMinRatio.
                if (mBreakZoomWhen1X) {
                    if (mCurScaleRatio > mMaxRatioDuringScale) {
                        mMaxRatioDuringScale = mCurScaleRatio
                    }
                    //if mScaleStartRatio = 1.0, then always mMaxRatioDuringScale ==
                    // mScaleStartRatio,
                    //So we don't know zoom is from mScaleStartRatio to big or small, we use
                    // mMaxRatioDuringScale instead
                    if (mScaleStartRatio < 1.0f && mCurScaleRatio > 1.0f) {
                        mCurScaleRatio = 1.0f
                        return@clamp
                    }
                    if (mScaleStartRatio == 1.0f && mMaxRatioDuringScale <= 1.0f && mCurScaleRatio < 1.0f) {
                        if (mCurScaleRatio < mMinRatio) {
                            mCurScaleRatio = mMinRatio
                            mZoomOut = false
                            mZoomIn = mZoomOut
                        }
                        return@clamp
                    }
                    if (mScaleStartRatio >= 1.0f && mMaxRatioDuringScale >= 1.0f && mCurScaleRatio <= 1.0f) {
                        mCurScaleRatio = 1.0f
                        return@clamp
                    }
                    if (mCurScaleRatio > mMaxRatio) {
                        mCurScaleRatio = mMaxRatio
                        mZoomOut = false
                        mZoomIn = mZoomOut
                    } else if (mCurScaleRatio < mMinRatio) {
                        mCurScaleRatio = mMinRatio
                    }
                    return@clamp
                }
                // The plain case clamps to [mMinRatio, mMaxRatio] and ends the loop at either
                // limit. For example, zoomOut from 9.9 with max 10.0 gives 10.1, which is clamped
                // to 10.0, and the loop stops.
                mMaxRatioWhenStartZoom = mMaxRatio
                mMinRatioWhenStartZoom = mMinRatio
                if (mCurScaleRatio > mMaxRatioWhenStartZoom) {
                    mCurScaleRatio = mMaxRatioWhenStartZoom
                    mZoomOut = false
                    mZoomIn = mZoomOut
                } else if (mCurScaleRatio < mMinRatioWhenStartZoom) {
                    mCurScaleRatio = mMinRatioWhenStartZoom
                    mZoomOut = false
                    mZoomIn = mZoomOut
                }
            }
            val current = SystemClock.uptimeMillis()
            // Ruler updates are throttled to at most one per ZOOM_MINIMUM_WAIT_MILLIS. Each update
            // also keeps the ruler shown and restarts its 3 s hide timer.
            if (current > mDelayZoomCallUntilMillis) {
                if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView) != null) {
                    sendDelayedMsg()
                    findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setCurrentValue(
                        mCurScaleRatio,
                        true
                    )
                }
                mDelayZoomCallUntilMillis = current + ZOOM_MINIMUM_WAIT_MILLIS
            }

            if (mZoomIn || mZoomOut) {
                //repost myself, in 100 ms, call me
                postDelayed(this, DELAY_MILS.toLong())
                return
            }
            // Reached on the tick that hit a limit. That clamped value has already been pushed if
            // the throttle allowed it.
            zoomEnd()
        }
    }

    /**
     * Clears both loop flags so the next pending mZoomRunnable post does nothing, and tells the
     * listener the zoom ended.
     */
    fun zoomEnd() {
        mZoomOut = false
        mZoomIn = mZoomOut
        if (mZoomListener != null) mZoomListener!!.onZoomEnd()
    }

    /**
     * This reports only whether a listener is set. It does not call the listener's own
     * isZoomEnable check, which the gesture handlers use as well.
     */
    fun isZoomEnabled(): Boolean {
        return mZoomListener != null
    }

    fun disableZoom() {
        mZoomListener = null
    }

    /**
     * Reacts only to a real change between defined orientations. The relayout is posted so that it
     * runs after this callback returns rather than inside it.
     */
    override fun onConfigurationChanged(config: Configuration) {
        if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
            return
        }
        if (mLastLayoutOrientation != config.orientation) {
            mLastLayoutOrientation = config.orientation
            post { updateZoomLayoutPosition() }
        }
    }

    fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        updateZoomLayoutPosition()
    }

    /**
     * Returns early until the view has layout params. It assumes the parent is a FrameLayout. It
     * applies the size and gravity overrides and the margins for orientation and device type, then
     * lays out the children again and rebuilds the ruler units, which also depend on orientation.
     */
    fun updateZoomLayoutPosition() {
        if (layoutParams == null) return
        val params = layoutParams as FrameLayout.LayoutParams
        if (mWidth != null && mHeight != null) {
            params.width = mWidth as Int
            params.height = mHeight as Int

        } else {
            params.width = LayoutParams.MATCH_PARENT
            params.height = LayoutParams.MATCH_PARENT
        }

        if (mLayoutGravity != null) {
            params.gravity = mLayoutGravity as Int
        }
        // In landscape, pads set a top margin only on screens of 14 inches or more, using the
        // override if one is given, and reserve the navigation bar height on the right for capture
        // intents. Other devices get equal left and right margins.
        if (isLandscapeView(context)) {

            if (mPadCompatible) {
                if (MultiDisplayManager.getScreenInch() >= 14) {
                    if (mTopMargin == null) {
                        params.topMargin =
                            resources.getDimensionPixelOffset(R.dimen.zoom_switch_button_margin_parent_top)
                    } else {
                        params.topMargin = mTopMargin as Int
                    }
                }

               params.rightMargin = if (captureIntent) SystemUiHelper.getNavigationBarHeight(context) else 0
            }else{
                params.leftMargin = resources.getDimensionPixelSize(R.dimen.zoom_layout_right_margin)
                params.rightMargin = resources.getDimensionPixelSize(R.dimen.zoom_layout_right_margin)
            }
        } else {
            // The portrait branches clear the horizontal margins that landscape may have set. On
            // pads, a top margin is still set on screens of 14 inches or more.
            if (mPadCompatible) {
                if (MultiDisplayManager.getScreenInch() >= 14) {
                    if (mTopMargin == null) {
                        params.topMargin =
                            resources.getDimensionPixelOffset(R.dimen.zoom_switch_button_margin_parent_top_portrait)
                    } else {
                        params.topMargin = mTopMargin as Int
                    }
                }

                params.rightMargin = 0
            }else{
                params.leftMargin = 0
                params.rightMargin = 0
            }
        }
        layoutParams = params
        updateZoomSwitchLayout()
        updateRulerViewLayout()
    }

    /**
     * Places the switch button: right edge and vertical centre on pads and in landscape, bottom
     * centre in portrait. Rules from the other orientation are removed so that RelativeLayout does
     * not keep conflicting alignments after a rotation.
     */
    private fun updateZoomSwitchLayout() {

        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton) == null) return
        val params = findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).layoutParams as RelativeLayout.LayoutParams
        if (mPadCompatible) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.leftMargin = 0
            params.rightMargin =
                resources.getDimensionPixelSize(R.dimen.zoom_switch_button_margin_parent_right)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.topMargin = 0
        } else if (isLandscapeView(context)) {
            params.rightMargin =
                resources.getDimensionPixelSize(R.dimen.zoom_switch_landscape_right_margin)
            params.bottomMargin = 0
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        } else {
            params.rightMargin = 0
            // The default bottom margin is moved by half of the difference between the button's
            // height and width. For example, a dimension of 100 px with height 200 and width 120
            // gives 100 - 40 = 60 px.
            params.bottomMargin = if (mBottomMargin == null) {
                resources.getDimensionPixelSize(R.dimen.zoom_switch_button_bottom_margin) - (findViewById<ZoomSwitchButton>(
                    R.id.zoomSwitchButton
                ).getHeightValue() - findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).getWidthValue()) / 2
            } else {
                mBottomMargin as Int
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.removeRule(RelativeLayout.CENTER_VERTICAL)
        }
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).layoutParams = params
    }

    /**
     * Gives the ruler the same placement as the button. The zoom_width dimension sets its
     * cross-axis size: the width in landscape and on pads, the height in portrait. Then its units
     * are rebuilt and currentRatio is restored without animation, since the unit layout may have
     * changed.
     */
    private fun updateRulerViewLayout() {
        if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView) == null) return
        val params = findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).layoutParams as RelativeLayout.LayoutParams
        if (mPadCompatible) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.width = resources.getDimensionPixelSize(R.dimen.zoom_width)
            params.height = LayoutParams.WRAP_CONTENT
            params.leftMargin = 0
            params.rightMargin =
                resources.getDimensionPixelSize(R.dimen.zoom_switch_button_margin_parent_right)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.topMargin = 0
        } else if (isLandscapeView(context)) {
            params.width = resources.getDimensionPixelSize(R.dimen.zoom_width)
            params.height = LayoutParams.WRAP_CONTENT
            params.rightMargin = 0
            params.bottomMargin = 0
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        } else {
            params.width = LayoutParams.WRAP_CONTENT
            params.height = resources.getDimensionPixelSize(R.dimen.zoom_width)
            params.rightMargin = 0
            params.bottomMargin = if (mBottomMargin == null) {
                resources.getDimensionPixelSize(R.dimen.zoom_switch_button_bottom_margin) - (findViewById<ZoomSwitchButton>(
                    R.id.zoomSwitchButton
                ).getHeightValue() - findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).getWidthValue()) / 2
            } else {
                mBottomMargin as Int
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.removeRule(RelativeLayout.CENTER_VERTICAL)
        }
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).layoutParams = params
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).updateUnits(
            initBuilderList(),
            false
        )
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setCurrentValue(
            currentRatio,
            false
        )
    }

    /**
     * Connects the children after inflation. The ruler's own touch handling is turned off, because
     * this layout passes it down, move and up events through onDown, onScroll and onUp.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setValueChangeListener(
            zoomSwitchButtonListener
        )
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).disableTouchEvent()
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setOnScrollListener(object :
            FixedRulerView.OnScrollListener {
            override fun onScrollStart() {
            }

            override fun onScrollEnd() {
            }

            // Ruler scroll feedback. Repeated values are skipped, and then the centre readout, the
            // accessibility announcement and the button value follow the ruler. The button is
            // updated without animation, so no zoom animation runs again.
            override fun onScaleScroll(value: Float) {
                if (currentRatio == value) return
                setCenterText(value)
                currentRatio = value
                if (AccessibilityHelper.isAccessibilityEnabled(context)) {
                    val text = if ((value * 10) % 10 == 0f) {
                        "${value.toInt()}x"
                    } else {
                        "${value}x"
                    }
                    findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).contentDescription = text
                    findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).announceForAccessibility(
                        text
                    )
                }
                findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).setValue(
                    value,
                    false
                )
            }
        })
    }

    /**
     * Handles one or two pointers. The match is on the raw action, so a second finger going down
     * or up (which carries the pointer index) does not match and goes to super.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount == 1 || event.pointerCount == 2) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    return onDown(event)
                }

                MotionEvent.ACTION_UP -> {
                    return onUp(event)
                }

                MotionEvent.ACTION_MOVE -> {
                    return onScroll(event)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Each callback multiplies (value + 0.33) by the square of the scale factor and then takes
     * 0.33 away. For example, a value of 2.0 with factor 1.05 gives 2.33 × 1.1025 - 0.33 ≈ 2.24.
     * The result builds up in mCurScaleRatio and is clamped with the same rules as the stepped
     * loop.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (mZoomListener == null) return true
        if (!mZoomListener!!.isZoomEnable()) return true
        val factor = detector.scaleFactor
        mCurScaleRatio = ((mCurScaleRatio + 0.33f) * factor * factor) - 0.33f
        if (mBreakZoomWhen1X) {
            if (mCurScaleRatio > mMaxRatioDuringScale) {
                mMaxRatioDuringScale = mCurScaleRatio
            }
            if (mScaleStartRatio < 1.0f && mCurScaleRatio > 1.0f) {
                mCurScaleRatio = 1.0f
            } else if (mScaleStartRatio == 1.0f && mMaxRatioDuringScale <= 1.0f && mCurScaleRatio < 1.0f) {
                if (mCurScaleRatio < mMinRatio) {
                    mCurScaleRatio = mMinRatio
                }
            } else if (mScaleStartRatio >= 1.0f && mMaxRatioDuringScale >= 1.0f && mCurScaleRatio <= 1.0f) {
                mCurScaleRatio = 1.0f
            } else if (mCurScaleRatio > mMaxRatio) {
                mCurScaleRatio = mMaxRatio
            } else if (mCurScaleRatio < mMinRatio) {
                mCurScaleRatio = mMinRatio
            }
        } else if (mCurScaleRatio > mMaxRatio) {
            mCurScaleRatio = mMaxRatio
        } else if (mCurScaleRatio < mMinRatio) {
            mCurScaleRatio = mMinRatio
        }
        val current = SystemClock.uptimeMillis()
        // Throttled ruler update. Unlike the stepped loop, skipped frames still build up in
        // mCurScaleRatio, so the next update that passes carries them.
        if (current > mDelayZoomCallUntilMillis) {
            if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView) != null) {
                sendDelayedMsg()
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).setCurrentValue(
                    mCurScaleRatio,
                    true
                )
            }
            mDelayZoomCallUntilMillis = current + ZOOM_MINIMUM_WAIT_MILLIS
        }
        return true
    }

    /**
     * Returning false when no listener is set makes the detector ignore the gesture. Otherwise the
     * gesture starts from the ruler's current value.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (mZoomListener == null) return false
        mScaleStartRatio = findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).getCurrentValue()
        mCurScaleRatio = mScaleStartRatio
        mMaxRatioDuringScale = mCurScaleRatio
        return true
    }

    /**
     * Only restarts the auto-hide timer, so the ruler stays 3 s after the fingers lift.
     */
    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (mZoomListener == null) return
        sendDelayedMsg()
    }

    /**
     * Fires DEFAULT_LONG_PRESS_TIMEOUT ms after a down on the middle button if no move out of the
     * slop and no up cancelled it. It clears the pending tap so onUp takes the ruler path, and it
     * shows the ruler.
     */
    private fun onLongPress(point: Point) {
        if (mZoomListener == null) return
        if (!mZoomListener!!.isZoomEnable()) return
        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).isShown
            && mSwitchButtonRect.contains(point.x, point.y)
        ) {
            mDeferConfirmSingleTap = false
            sendDelayedMsg()
        }
    }

    /**
     * Takes the global rects of the button and the ruler and a slop square of DOWN_POINT_MARGIN px
     * around the raw point. It claims the gesture only when the touch lands on the shown button,
     * or on the shown ruler while the button is hidden. Returning false lets the touch pass to
     * other handlers.
     */
    private fun onDown(event: MotionEvent): Boolean {
        if (mZoomListener == null) return false
        if (!mZoomListener!!.isZoomEnable()) return false
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).getGlobalVisibleRect(
            mSwitchButtonRect
        )
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).getGlobalVisibleRect(mRulerRect)
        mScrollStarted = false
        val mDownX = event.rawX.toInt()
        val mDownY = event.rawY.toInt()
        mDownRect = Rect(
            mDownX - DOWN_POINT_MARGIN,
            mDownY - DOWN_POINT_MARGIN,
            mDownX + DOWN_POINT_MARGIN,
            mDownY + DOWN_POINT_MARGIN
        )
        // While the button is shown, any touch outside it is left alone, even if the ruler rect
        // contains it.
        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).isShown) {
            if (mSwitchButtonRect.contains(mDownX, mDownY)) {
                //Only click center button
                if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).middleButtonContains(
                        mDownX, mDownY
                    )
                ) {
                    //ZoomView still not show, we should listen long press gesture now
                    mDeferConfirmSingleTap = true
                    mDownTime = System.currentTimeMillis()
                    mHandler.removeMessages(LONG_PRESS)
                    mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(
                            LONG_PRESS, Point(
                                mDownX,
                                mDownY
                            )
                        ), DEFAULT_LONG_PRESS_TIMEOUT.toLong()
                    )
                }
                // Every down on the button also goes to the ruler, so a drag that starts on the
                // button can scroll it once the slop is crossed.
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onDown(event)
                return true
            } else {
                return false
            }
        }
        if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).isShown
            && mRulerRect.contains(event.rawX.toInt(), event.rawY.toInt())
        ) {
            findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onDown(event)
            sendDelayedMsg()
            return true
        }
        return false
    }

    /**
     * Moves beyond the slop cancel a tap that is still pending and the long-press timer. The MOVE
     * that first leaves the slop only sets mScrollStarted, and the ruler gets moves from the next
     * event on. While the ruler alone is shown, every move (even inside the slop) restarts the
     * hide timer.
     */
    private fun onScroll(event: MotionEvent): Boolean {
        if (mZoomListener == null) return false
        if (!mZoomListener!!.isZoomEnable()) return false
        val mEventX = event.rawX.toInt()
        val mEventY = event.rawY.toInt()
        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).isShown) {
            if (!mDownRect!!.contains(mEventX, mEventY) && mDeferConfirmSingleTap) {
                mDeferConfirmSingleTap = false
                if (mHandler.hasMessages(LONG_PRESS)) {
                    mHandler.removeMessages(LONG_PRESS)
                }
            }
            if (mScrollStarted) {
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onScroll(event)
                sendDelayedMsg()
            } else {
                if (!mDownRect!!.contains(mEventX, mEventY)) {
                    mScrollStarted = true
                }
            }
        } else if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).isShown) {
            if (mScrollStarted) {
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onScroll(event)
            } else {
                if (!mDownRect!!.contains(mEventX, mEventY)) {
                    mScrollStarted = true
                }
            }
            sendDelayedMsg()
        }
        return true
    }

    /**
     * It resets mScrollStarted first, so the next gesture starts clean even when zoom is disabled.
     * A tap is a pending deferred tap lifted within the long-press timeout on a shown button.
     * Otherwise the up goes to a shown ruler and the hide timer starts again.
     */
    private fun onUp(event: MotionEvent): Boolean {
        mScrollStarted = false
        if (mZoomListener == null) return false
        if (!mZoomListener!!.isZoomEnable()) return false
        mHandler.removeMessages(LONG_PRESS)
        if (findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).isShown
            && mDeferConfirmSingleTap
            && (System.currentTimeMillis() - mDownTime < DEFAULT_LONG_PRESS_TIMEOUT)
        ) {
            findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).onSingleTapUp(
                Point(
                    event.rawX.toInt(),
                    event.rawY.toInt()
                )
            )
        } else {
            if (findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).isShown) {
                findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).onUp(event)
                sendDelayedMsg()
            }
        }
        return true
    }

    /**
     * Any call with VISIBLE, even on an already visible view, resets the children first, so the
     * overlay never shows in the middle of an animation.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == VISIBLE) {
            resetZoomLayout()
        }
        super.setVisibility(visibility)
    }

    /**
     * Hides the ruler, button and readout at once, without animations. The button goes to GONE
     * here, while resetZoomLayout uses INVISIBLE.
     */
    fun hideZoomLayout() {
        clearZoomLayout()
        mRulerViewShow = false
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).visibility = GONE
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).visibility = GONE
    }

    /**
     * Stops the animations on the three children and blanks the centre readout. It does not change
     * the visibility of the ruler or the button.
     */
    fun clearZoomLayout() {
        findViewById<FixedRulerView>(R.id.zoomVerticalRulerView).clearAnimation()
        findViewById<ZoomSwitchButton>(R.id.zoomSwitchButton).clearAnimation()
        findViewById<RotateLinearLayout>(R.id.rotateLinearLayout).let {
            it.clearAnimation()
            it.visibility = GONE
        }
        findViewById<RotateTextView>(R.id.centerZoomValue).text = ""
    }


    companion object {
        private val TAG = Log.Tag("ZoomLayout")
        /**
         * Half the side length, in raw pixels, of the slop square around a down point.
         */
        private const val DOWN_POINT_MARGIN = 60
        /**
         * LONG_PRESS and DELAY are message codes for mHandler.
         */
        private const val LONG_PRESS = 1
        private const val DELAY = 0
        /**
         * Delay in ms between steps of the zoomIn/zoomOut loop.
         */
        private const val DELAY_MILS = 100
        private const val DEFAULT_LONG_PRESS_TIMEOUT = 500
        /**
         * Minimum gap in ms between throttled ruler updates from a pinch or a stepped zoom.
         */
        private const val ZOOM_MINIMUM_WAIT_MILLIS = 33L
    }

}
