/*
 * Drives the front-light toggle in two parallel parts. start flips mIsFrontLight and launches a
 * one-second ARGB fade whose updates write normalized RGB into mColor. animationUpdate, called
 * once per frame while isRunning is true, steps mScale toward 0.75 when the light is on, or back
 * to 1 when it is off. setFrontLight sets state and color at once without a fade, and setScale
 * nudges the scale within 0.5 to 0.75.
 */
package com.syteza.camera.renderer.anim

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.ViewPort

class FrontLightAnimation : ITexAnimation {

    var mIsFrontLight = false
    var mStartAnim = false
    var mScale = 1f
    var mColor = floatArrayOf(0f, 0f, 0f)
    /**
     * Placeholder animator between two equal colors that is never started here, so
     * cancelColorAnimation has an object to query before the first fade.
     */
    var mColorAnimator =
        ValueAnimator.ofObject(ArgbEvaluator(), *arrayOf(COLOR_NORMAL, COLOR_NORMAL))

    companion object {
        @JvmField
        val TAG = Log.Tag("FrontLightAnimation")
        @JvmStatic
        val MIN_FRONT_LIGHT_RATIO = 0.5f
        @JvmStatic
        val MAX_FRONT_LIGHT_RATIO = 0.75f
        @JvmStatic
        val ANIM_FRONT_LIGHT_COUNTS = 10
        @JvmStatic
        val COLOR_NORMAL = 0
        @JvmStatic
        val COLOR_FRONT_LIGHT = 0x00ffffff
    }

    fun setScale(scale: Float) {
        // Treats scale as an offset from 1 and then clamps: with mScale at 0.75, a scale of 0.9
        // gives 0.65, while 0.6 gives 0.35, which is raised to 0.5.
        val temp = mScale + (scale - 1.0f)
        if (temp < MIN_FRONT_LIGHT_RATIO) mScale = MIN_FRONT_LIGHT_RATIO
        else if (temp > MAX_FRONT_LIGHT_RATIO) mScale = MAX_FRONT_LIGHT_RATIO
        else mScale = temp
    }

    override fun start(viewPort: ViewPort?) {
        Log.d(TAG, "start")
        mIsFrontLight = !mIsFrontLight
        mStartAnim = true
        if (mIsFrontLight) {
            startColorAnimation(COLOR_NORMAL, COLOR_FRONT_LIGHT)
        } else {
            startColorAnimation(COLOR_FRONT_LIGHT, COLOR_NORMAL)
        }
    }

    fun setFrontLight(frontlight: Boolean) {
        mIsFrontLight = frontlight
        mColor = convertColor(if (frontlight) COLOR_FRONT_LIGHT else COLOR_NORMAL)
        // Keeps the current scale when switching on and resets it to 1 when switching off.
        mScale = if (mIsFrontLight) mScale else 1f
    }

    override fun animationUpdate() {
        if (!mStartAnim) return
        if (mIsFrontLight) {
            // Each frame moves by (1 - 0.75) / 10 = 0.025, so a scale of 1 reaches 0.75 in about
            // ten frames, where it is snapped and the animation stops.
            val scaleTemp = mScale - (1.0f - MAX_FRONT_LIGHT_RATIO) / ANIM_FRONT_LIGHT_COUNTS
            if (scaleTemp <= MAX_FRONT_LIGHT_RATIO) {
                mScale = MAX_FRONT_LIGHT_RATIO
                stop()
            } else {
                mScale = scaleTemp
            }
        } else {
            val scaleTemp = mScale + (1.0f - MAX_FRONT_LIGHT_RATIO) / ANIM_FRONT_LIGHT_COUNTS
            if (scaleTemp >= 1.0f) {
                mScale = 1f
                stop()
            } else {
                mScale = scaleTemp
            }
        }
    }

    override val isRunning: Boolean get() = mStartAnim

    override fun stop() {
        Log.d(TAG, "stopFrontLightAnim")
        mStartAnim = false
    }

    fun startColorAnimation(fromColor: Int, toColor: Int) {
        // A fade still running is cancelled before the field is replaced, so only one animator
        // writes the color.
        cancelColorAnimation()
        mColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        mColorAnimator.addUpdateListener { animation ->
            val color = animation.animatedValue as Int
            mColor = convertColor(color)
        }
        mColorAnimator.duration = 1000
        mColorAnimator.start()
    }

    fun cancelColorAnimation() {
        if (mColorAnimator.isRunning) {
            mColorAnimator.cancel()
        }
    }

    // Splits an RGB int into normalized red, green and blue components.
    fun convertColor(color: Int): FloatArray {
        // Both endpoint colors have alpha 0, so the interpolated ints stay non-negative and the
        // modulo steps isolate each byte; 0x00ffffff gives 255, 255 and 255, which become [1, 1,
        // 1].
        val blue = color % 256
        val green = (color - blue) / 256 % 256
        val red = (color - green * 16 * 16 - blue) / 65536 % 256
        Log.d(TAG, "convertColor: red:$red green:$green blue:$blue")
        return floatArrayOf(red / 255f, green / 255f, blue / 255f)
    }
}
