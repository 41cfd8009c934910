package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The self-timer count shown over the preview. It counts down one second at a time, telling its
 * listener each remaining second and the end.
 */
public class CountDownView extends AppCompatTextView implements Rotatable {
    private static final int SECOND_MS = 1000;

    /** Hears the self-timer. */
    public interface OnCountDownStatusListener {
        /** One second passed; {@code remainingSeconds} are left. */
        void onRemainingSecondsChanged(int remainingSeconds);

        /** The count reached 0: take the picture now. */
        void onCountDownFinished();
    }

    private OnCountDownStatusListener mListener;
    private int mRemainingSeconds = 0;
    private final RectF mPreviewArea = new RectF();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            remainingSecondsChanged(mRemainingSeconds - 1);
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(View.INVISIBLE);
    }

    public void setCountDownStatusListener(OnCountDownStatusListener listener) {
        mListener = listener;
    }

    public boolean isCountingDown() {
        return mRemainingSeconds > 0;
    }

    /**
     * Starts the count at {@code seconds}; a count already running starts over.
     */
    public void startCountDown(int seconds) {
        if (seconds <= 0) {
            return;
        }
        removeCallbacks(mTick);
        setVisibility(View.VISIBLE);
        remainingSecondsChanged(seconds);
    }

    /**
     * Stops a running count; the listener hears nothing more.
     */
    public void cancelCountDown() {
        removeCallbacks(mTick);
        mRemainingSeconds = 0;
        setText("");
        setVisibility(View.INVISIBLE);
    }

    /**
     * Centres the count on the preview.
     */
    public void onPreviewAreaChanged(RectF previewArea) {
        if (previewArea == null) {
            return;
        }
        mPreviewArea.set(previewArea);
        requestLayout();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotateHelper.rotate(this, orientation, animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mPreviewArea.isEmpty()) {
            setTranslationX(mPreviewArea.centerX() - (left + right) / 2f);
            setTranslationY(mPreviewArea.centerY() - (top + bottom) / 2f);
        }
    }

    private void remainingSecondsChanged(int remainingSeconds) {
        mRemainingSeconds = remainingSeconds;
        if (mListener != null) {
            mListener.onRemainingSecondsChanged(remainingSeconds);
        }
        if (remainingSeconds <= 0) {
            setText("");
            setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onCountDownFinished();
            }
            return;
        }
        setText(String.valueOf(remainingSeconds));
        postDelayed(mTick, SECOND_MS);
    }
}
