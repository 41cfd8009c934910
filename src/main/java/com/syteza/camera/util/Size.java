/*
 * A width and height value that compares by both fields and prints as e.g. "1920x1080".
 */
package com.syteza.camera.util;

/**
 * An immutable width and height in pixels.
 */
public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public Size(Size other) {
        this(other.mWidth, other.mHeight);
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Size)) {
            return false;
        }
        Size size = (Size) other;
        return mWidth == size.mWidth && mHeight == size.mHeight;
    }

    @Override
    public int hashCode() {
        // Equal sizes hash alike. 1920x1080 gives 31 * 1920 + 1080 = 60600, while 1080x1920 gives
        // 35400, so swapped sizes rarely collide.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
