/*
 * Stores a ratio divided by the greatest common divisor of its sides, so equals, hashCode and
 * toString work on the reduced form; instances come only from the of factories.
 */
package com.syteza.camera.util;

/**
 * A width:height ratio reduced to lowest terms, so 1920x1080 and 16:9 are equal.
 */
public class AspectRatio {
    private final int mWidth;
    private final int mHeight;

    private AspectRatio(int width, int height) {
        // E.g. 1920x1080 has gcd 120 and becomes 16:9, 0x5 becomes 0:1, and 0x0 has gcd 0 and is
        // kept as given to avoid dividing by zero. Signs pass through unchanged.
        int gcd = gcd(Math.abs(width), Math.abs(height));
        if (gcd == 0) {
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = width / gcd;
            mHeight = height / gcd;
        }
    }

    public static AspectRatio of(int width, int height) {
        return new AspectRatio(width, height);
    }

    public static AspectRatio of4x3() {
        return new AspectRatio(4, 3);
    }

    public static AspectRatio of16x9() {
        return new AspectRatio(16, 9);
    }

    /**
     * Euclid's algorithm; gcd(a, 0) is a.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) other;
        return mWidth == ratio.mWidth && mHeight == ratio.mHeight;
    }

    @Override
    public int hashCode() {
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + ":" + mHeight;
    }
}
