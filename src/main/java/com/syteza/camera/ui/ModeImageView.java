/*
 * Draws an image view with a small centred caption along its bottom edge, taken from its content
 * description. A 10dp anti-aliased paint and its font metrics are prepared once in the
 * constructor, and every draw reuses them. The caption is drawn in the selected colour while the
 * view is selected or pressed, and in white otherwise. setModeTileVisible switches the caption on
 * or off and requests a redraw.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.syteza.camera.common.R;

public class ModeImageView extends AppCompatImageView {
    private boolean mTitleVisible;

    private Paint mTitlePaint;

    private Paint.FontMetricsInt mFontMetrics;
    private int mSelectedColor;

    public ModeImageView(Context context) {
        super(context);
        initTitlePaint();
    }

    public ModeImageView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);

        initTitlePaint();
    }

    private void initTitlePaint() {
        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
        // The metrics are read only after the text size is set, so they match the 10dp size;
        // onDraw uses this cached copy instead of querying the paint each frame.
        mFontMetrics = mTitlePaint.getFontMetricsInt();
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mSelectedColor = getResources().getColor(R.color.mode_item_selected_text_color, null);
        mTitleVisible = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTitleVisible) {
            drawModeTitle(canvas);
        }
    }

    public void setModeTileVisible(boolean visible) {
        mTitleVisible = visible;
        invalidate();
    }

    private void drawModeTitle(Canvas canvas) {
        String modeName = getContentDescription().toString();
        // Pressed and selected share one highlight colour, so a touch gives the same feedback as a
        // committed selection.
        if (isSelected() || isPressed()) {
            mTitlePaint.setColor(mSelectedColor);
        } else {
            mTitlePaint.setColor(Color.WHITE);
        }

        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is placed one full line height (bottom - top) above the bottom edge. The
        // glyph box then ends at height + top, which is above the bottom edge because top is
        // negative, so descenders are never clipped.
        int titleY = getMeasuredHeight() - (mFontMetrics.bottom - mFontMetrics.top);
        canvas.drawText(modeName, getMeasuredWidth()/2, titleY, mTitlePaint);
    }
}
