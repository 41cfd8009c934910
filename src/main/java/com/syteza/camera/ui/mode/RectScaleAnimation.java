/*
 * Moves each edge of a rectangle from a start RectF to an end RectF over 150 ms, shaped by a cubic
 * easing curve. getScaleRectF is polled with the current clock after running() has set the start
 * time.
 */
package com.syteza.camera.ui.mode;

import android.graphics.RectF;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.ui.EaseCubicInterpolator;

@Deprecated
public class RectScaleAnimation extends Animation {

    private static final Log.Tag TAG = new Log.Tag("RectScaleAnimation");

    private static final int DEFAULT_DURATION = 150;

    /**
     * The caller's rectangles are kept by reference, not copied, so later changes to them alter
     * the animation.
     */
    public final RectF mFromRectF;
    public final RectF mToRectF;
    /**
     * Reused output: each in-progress call overwrites and returns this same object, so callers
     * must copy it to keep a value.
     */
    private final RectF mScaleRectF;

    public RectScaleAnimation(RectF fromRectF, RectF toRectF) {
        mFromRectF = fromRectF;
        mToRectF = toRectF;
        Log.d(TAG, "RectScaleAnimation : mFromRectF = " + mFromRectF + " , mToRectF = " + mToRectF);
        setDuration(DEFAULT_DURATION);
        mInterpolator = new EaseCubicInterpolator(0.215f,0.61f,0.355f,1);
        mScaleRectF = new RectF();
    }

    public RectF getScaleRectF() {
        long currentTime = System.currentTimeMillis();
        // Past the end, the target instance itself is returned rather than mScaleRectF.
        if (currentTime >(mStartTime + mDuration)) {
            return mToRectF;
        }
        float normalizedTime = (float) (currentTime - mStartTime) / (float) mDuration;
        if (mInterpolator != null) {
            normalizedTime = mInterpolator.getInterpolation(normalizedTime);
        }
        // Each edge is a linear blend: a top going from 0 to 100 at eased fraction 0.3 becomes 30.
        mScaleRectF.top = mFromRectF.top + (mToRectF.top - mFromRectF.top) * normalizedTime;
        mScaleRectF.bottom = mFromRectF.bottom + (mToRectF.bottom - mFromRectF.bottom) * normalizedTime;
        mScaleRectF.left = mFromRectF.left + (mToRectF.left - mFromRectF.left) * normalizedTime;
        mScaleRectF.right = mFromRectF.right + (mToRectF.right - mFromRectF.right) * normalizedTime;
        return mScaleRectF;
    }

}
