/*
 * Paints the bitmap through a clamped BitmapShader whose matrix maps the bitmap onto the current
 * bounds, then fills a rounded rectangle with that paint. onBoundsChange() sets both the rectangle
 * and the shader matrix, so draw() covers nothing until bounds are set.
 */
package com.syteza.camera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, scaled to the drawable's bounds.
 */
public class RoundImageDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private float mRound;

    public RoundImageDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // With a null bitmap no shader is set, and draw() and onBoundsChange() then skip their
            // work.
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /** Sets the corner radius in pixels. */
    public void setRound(int round) {
        mRound = round;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            // Width and height scale separately, so the aspect ratio is not kept: a 200x100 bitmap
            // in 400x400 bounds at (10, 20) scales by 2 and 4, then shifts by 10 and 20.
            mMatrix.setScale(bounds.width() / (float) mBitmap.getWidth(),
                    bounds.height() / (float) mBitmap.getHeight());
            mMatrix.postTranslate(bounds.left, bounds.top);
            mPaint.getShader().setLocalMatrix(mMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // The same radius is used on both axes, and at 0 the shape is a plain rectangle.
        canvas.drawRoundRect(mRect, mRound, mRound, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the framework the drawable has no intrinsic size.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is never reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
