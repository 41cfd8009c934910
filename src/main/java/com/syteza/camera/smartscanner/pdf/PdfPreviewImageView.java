/*
 * An image view that swallows touch events while visible and survives exceptions thrown while
 * drawing.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.syteza.camera.developer.debug.Log;

/**
 * Preview interface
 */
public class PdfPreviewImageView extends AppCompatImageView {
    private static final Log.Tag TAG = new Log.Tag("PdfPreviewImageView");

    public PdfPreviewImageView(Context context) {
        super(context);
    }

    public PdfPreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PdfPreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true while visible, so touches stop here and do not reach views below. When not
        // visible it returns false. super is never called, so the base view's touch handling never
        // runs.
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An exception while drawing, such as drawing a recycled bitmap, is logged and the frame
        // is skipped instead of crashing.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e(TAG, "While setImageBitmap for ImageView, the bitmap is recycled");
        }

    }
}
