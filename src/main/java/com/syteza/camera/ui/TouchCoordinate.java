package com.syteza.camera.ui;

/**
 * Where the shutter button was touched, within the bounds of the button.
 */
public class TouchCoordinate {
    private final float mX;
    private final float mY;
    private final float mMaxX;
    private final float mMaxY;

    /**
     * @param x    the touch's x within the button
     * @param y    the touch's y within the button
     * @param maxX the button's width
     * @param maxY the button's height
     */
    public TouchCoordinate(float x, float y, float maxX, float maxY) {
        mX = x;
        mY = y;
        mMaxX = maxX;
        mMaxY = maxY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getMaxX() {
        return mMaxX;
    }

    public float getMaxY() {
        return mMaxY;
    }

    @Override
    public String toString() {
        return "TouchCoordinate(" + mX + ", " + mY + " in " + mMaxX + "x" + mMaxY + ")";
    }
}
