/*
 * Paints an opaque colored band around a screen rectangle and leaves the rectangle itself
 * unpainted. setScreen copies the rectangle and triggers a redraw; alpha and color filters are
 * ignored, and the drawable always reports itself opaque.
 */
package com.syteza.camera.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MarginDrawable extends Drawable {
    private final RectF mScreen = new RectF(0, 0, 0, 0);
    private final Paint mPaint;

    public MarginDrawable(@ColorInt int color) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
    }

    public void setScreen(RectF screen) {
        mScreen.set(screen);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Ignored
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Ignored
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!(mScreen.top < mScreen.bottom && mScreen.left < mScreen.right)) {
            return;
        }
        Rect outer = canvas.getClipBounds();
        if (mScreen.top > 0) {
            canvas.drawRect(0, 0, outer.right, mScreen.top + 1, mPaint);
        }
        if (mScreen.left > 0) {
            canvas.drawRect(0, mScreen.top, mScreen.left + 1, mScreen.bottom, mPaint);
        }
        if (mScreen.right < outer.right) {
            canvas.drawRect(mScreen.right - 1, mScreen.top, outer.right, mScreen.bottom, mPaint);
        }
        if (mScreen.bottom < outer.bottom) {
            canvas.drawRect(0, mScreen.bottom - 1, outer.right, outer.bottom, mPaint);
        }
    }

}
