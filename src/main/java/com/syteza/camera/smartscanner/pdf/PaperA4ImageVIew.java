/*
 * An image view whose height is always set from its width by the A4 ratio, taller than wide in
 * portrait and shorter in landscape.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syteza.camera.developer.debug.Log;

public class PaperA4ImageVIew extends AppCompatImageView {
    private static final Log.Tag TAG = new Log.Tag("PaperA4ImageVIew");
    /**
     * About the square root of 2, the ratio of A4 height to width.
     */
    private static final float PAPER_A4_RATIO = 1.414f;

    /**
     * 0 means portrait; any other value is treated as landscape.
     */
    private int orientation = 0;

    public PaperA4ImageVIew(Context context) {
        super(context);
    }

    public PaperA4ImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaperA4ImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed through unchanged. For width 1000, the height is 1414 when
        // orientation is 0 and 707 otherwise.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int) (orientation == 0 ? MeasureSpec.getSize(widthMeasureSpec) * PAPER_A4_RATIO : MeasureSpec.getSize(widthMeasureSpec) / PAPER_A4_RATIO), MeasureSpec.EXACTLY));
    }


    public void setImageOrientation(int orientation) {
        this.orientation = orientation;
        // Re-measures so the new height takes effect.
        requestLayout();
    }
}
