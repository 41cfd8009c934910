package com.syteza.camera.ui;

import android.view.animation.Interpolator;

/**
 * A cubic Bezier timing curve from (0, 0) to (1, 1) with the control points (x1, y1) and
 * (x2, y2), as CSS cubic-bezier() defines it.
 */
public class EaseCubicInterpolator implements Interpolator {
    private static final int MAX_ITERATIONS = 20;
    private static final float EPSILON = 1e-5f;

    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // Find the curve parameter whose x is the input (x grows monotonically for control x in
        // 0..1), then return the y there.
        float lo = 0f;
        float hi = 1f;
        float t = input;
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            float x = bezier(t, mX1, mX2);
            if (Math.abs(x - input) < EPSILON) {
                break;
            }
            if (x < input) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return bezier(t, mY1, mY2);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }
}
