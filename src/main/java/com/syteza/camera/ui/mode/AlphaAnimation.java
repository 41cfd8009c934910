/*
 * Produces an opacity that moves from a start to an end alpha over time, read as a float or as a
 * 0–255 integer. The run is shortened in proportion to how far the alpha changes.
 */
package com.syteza.camera.ui.mode;

import com.syteza.camera.developer.debug.Log;

public class AlphaAnimation extends Animation{
    private static final Log.Tag TAG = new Log.Tag("AlphaAnimation");

    public static final int DEFAULT_DURATION = 160;

    public final float mFromAlpha;
    public final float mToAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        Log.d(TAG, "AlphaAnimation : fromAlpha = " + fromAlpha + " , toAlpha = " + toAlpha);
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        setDuration(DEFAULT_DURATION);
    }

    public float getFloatValue() {
        long currentTime = System.currentTimeMillis();
        if (currentTime >= (mStartTime + mDuration)) {
            return mToAlpha;
        }
        // The end check above has already returned for finished runs, so this fraction normally
        // stays below 1; 40 ms into a 160 ms run gives 0.25.
        float normalizedTime = (float) (currentTime - mStartTime) / (float) mDuration;
        if (mInterpolator != null) {
            normalizedTime = mInterpolator.getInterpolation(normalizedTime);
        }
        float values = mFromAlpha + (mToAlpha - mFromAlpha) * normalizedTime;
        // Clamped between the two alphas so that an interpolator overshooting 0 or 1 cannot leave
        // the range.
        return Math.max(Math.min(values,Math.max(mFromAlpha,mToAlpha)),Math.min(mFromAlpha,mToAlpha));
    }

    public int getIntegerValue() {
        // The cast truncates, so 0.5 becomes 127.
        return (int) (getFloatValue() * 255);
    }

    // Duration is scaled by the size of the alpha change
    @Override
    protected void setDuration(long duration) {
        // Both alphas are assigned before the constructor calls this, so the scaling can use them.
        // From 0 to 1 keeps 160 ms and 0.5 to 1 gives 80 ms. Equal alphas give 0 ms, so
        // getFloatValue returns mToAlpha at once.
        mDuration = (int)(duration * Math.abs((mToAlpha - mFromAlpha)));
    }
}
