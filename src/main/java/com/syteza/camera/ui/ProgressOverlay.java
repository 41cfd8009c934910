package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how far a long capture has come, as a ring at the centre of the preview. A progress of
 * 0..99 (percent) shows the ring; 100 or more, or a negative value, hides it.
 */
public class ProgressOverlay extends View {
    private static final int MAX_PROGRESS = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final RectF mOval = new RectF();
    private final float mRadius;
    private int mProgress = -1;

    public ProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(
                com.syteza.camera.common.R.dimen.progress_overlay_radius);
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
        setVisibility(GONE);
    }

    /**
     * @param progress the capture's progress in percent
     */
    public void setProgress(int progress) {
        mProgress = progress;
        setVisibility(progress >= 0 && progress < MAX_PROGRESS ? VISIBLE : GONE);
        invalidate();
    }

    /**
     * @param previewArea the preview's bounds; the ring is drawn at their centre
     */
    public void setBounds(RectF previewArea) {
        if (previewArea == null) {
            return;
        }
        mBounds.set(previewArea);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress < 0 || mProgress >= MAX_PROGRESS) {
            return;
        }
        float cx = mBounds.isEmpty() ? getWidth() / 2f : mBounds.centerX();
        float cy = mBounds.isEmpty() ? getHeight() / 2f : mBounds.centerY();
        mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
    }
}
