/*
 * Draws a ring track and, over it, a round-capped arc whose sweep is the current value's share of
 * the min..max range. initValue sets the range and setValue sets the value, and both trigger a
 * redraw. onDraw clamps the share, so a value outside the range draws an empty or a full arc.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the zoom value goes from its minimum to its
 * maximum.
 */
public class CircleProgressView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Min and max start equal, so the arc stays empty until initValue gives a wider range.
     */
    private float mMin = 1f;
    private float mMax = 1f;
    private float mValue = 1f;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = getResources().getDimension(
                com.syteza.camera.common.R.dimen.circle_progress_stroke_width);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(getResources().getColor(
                com.syteza.camera.common.R.color.circle_progress_track_color, null));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(
                com.syteza.camera.common.R.color.circle_progress_color, null));
    }

    public void initValue(float min, float max) {
        mMin = min;
        mMax = max;
        invalidate();
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // stroke inside the view.
        float inset = mTrackPaint.getStrokeWidth() / 2f;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Example: min 1, max 5 and value 3 give (3-1)/(5-1) = 0.5, a 180-degree arc. An equal or
        // inverted range gives 0, which avoids dividing by zero.
        float fraction = mMax > mMin ? (mValue - mMin) / (mMax - mMin) : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        // -90 degrees is the top of the oval, and a positive sweep runs clockwise.
        canvas.drawArc(mOval, -90, 360 * fraction, false, mProgressPaint);
    }
}
