/*
 * Moves an integer x position from a start to an end value over 350 ms on a decelerating curve.
 * getTanslateValue is polled after running() has set the start time.
 */
package com.syteza.camera.ui.mode;

import android.view.animation.DecelerateInterpolator;

import com.syteza.camera.developer.debug.Log;

public class TanslateXAnimation extends Animation {

    private static final Log.Tag TAG = new Log.Tag("TanslateXAnimation");

    private static final int DEFAULT_DURATION = 350;

    public final int mFromX;
    public final int mToX;

    public TanslateXAnimation(int fromX, int toX) {
        mFromX = fromX;
        mToX = toX;
        Log.d(TAG, "TanslateXAnimation : fromX = " + fromX + ", toX = " + toX);
        setDuration(DEFAULT_DURATION);
        // A factor of 2 eases out harder than the default: halfway through the time, 1 - 0.5^4
        // gives 0.9375 of the distance.
        mInterpolator = new DecelerateInterpolator(2);
    }

    public int getTanslateValue() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > (mStartTime + mDuration)) {
            return mToX;
        }
        float normalizedTime = (float)(currentTime - mStartTime) / (float) mDuration;
        if (mInterpolator != null) {
            normalizedTime = mInterpolator.getInterpolation(normalizedTime);
        }
        // The product is truncated before mFromX is added, so going from 0 to 100 at that point
        // yields 93. The result is then clamped between the two ends.
        int values = (int) ((mToX - mFromX) * normalizedTime) + mFromX;
        return Math.max(Math.min(values,Math.max(mFromX,mToX)),Math.min(mFromX,mToX));
    }
}
