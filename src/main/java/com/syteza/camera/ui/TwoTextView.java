package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The label of the zoom switch button. It draws the current value in its middle and the
 * neighbouring values of the list one view-length before and after it, so that scrolling the view
 * (as the switch button does while its dots move) slides a neighbour in. The text turns with the
 * device orientation.
 */
public class TwoTextView extends View implements Rotatable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mCurrent = "";
    private String mPrevious = "";
    private String mNext = "";

    public TwoTextView(Context context) {
        this(context, null);
    }

    public TwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getResources().getDimension(
                com.syteza.camera.common.R.dimen.zoom_text_size));
    }

    /**
     * @param current  the value shown in the middle
     * @param previous the value before it in the list, or "" for none
     * @param next     the value after it in the list, or "" for none
     */
    public void setTextValues(String current, String previous, String next) {
        mCurrent = current == null ? "" : current;
        mPrevious = previous == null ? "" : previous;
        mNext = next == null ? "" : next;
        setContentDescription(mCurrent);
        invalidate();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotateHelper.rotate(this, orientation, animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Baseline that centres the glyphs vertically on cy.
        float baseline = cy - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(mCurrent, cx, baseline, mPaint);
        canvas.drawText(mPrevious, cx, baseline - getHeight(), mPaint);
        canvas.drawText(mNext, cx, baseline + getHeight(), mPaint);
    }
}
