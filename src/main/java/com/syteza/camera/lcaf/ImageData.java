/*
 * Mutable holder for one YUV frame's buffer, timestamp, width, height, stride and remaining byte
 * counts for its Y and UV parts. Values are written through the update setters and read back
 * unchanged by the getters.
 */
package com.syteza.camera.lcaf;

import java.nio.ByteBuffer;

public class ImageData{
    private long mTimeStamp;
    private ByteBuffer mYuvBuffer;
    private int mStride;
    private int mWidth;
    private int mHeight;
    /**
     * Both counts are supplied by the caller; nothing here derives them from width, height or
     * stride.
     */
    private int mYRemaining;
    private int mUVRemaining;

    public ByteBuffer getYuvBuffer() {
        return mYuvBuffer;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getStride() {
        return mStride;
    }

    public int getYRemaining() {
        return mYRemaining;
    }

    public int getUVRemaining() {
        return mUVRemaining;
    }

    public void updateYuvBuffer(ByteBuffer buffer) {
        mYuvBuffer = buffer;
    }

    public void updateTimeStamp(long ts) {
        mTimeStamp = ts;
    }

    public void updateHeight(int height) {
        mHeight = height;
    }

    public void updateWidth(int width) {
        mWidth = width;
    }

    public void updateStride(int stride) {
        mStride = stride;
    }

    public void updateYRemaining(int remain) {
        mYRemaining = remain;
    }

    public void updateUVRemaining(int remain) {
        mUVRemaining = remain;
    }

    /**
     * Returns false for every instance, and updateProcess stores nothing, so calling it does not
     * change this result.
     */
    public boolean isProcessed() {
        return false;
    }

    public void updateProcess(boolean processed) {
    }
}
