package com.syteza.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that steps through a list of states on each click, showing each state's image
 * and content description.
 */
public class MultiToggleImageButton extends AppCompatImageButton {
    /** Hears a state change of the button. */
    public interface OnStateChangeListener {
        void stateChanged(View view, int state);
    }

    private OnStateChangeListener mOnStateChangeListener;
    private OnStateChangeListener mOnPreChangeListener;
    private int mState = 0;
    private int[] mImageIds = new int[0];
    private String[] mDescriptions = new String[0];

    public MultiToggleImageButton(Context context) {
        this(context, null);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(v -> {
            int count = Math.max(mImageIds.length, mDescriptions.length);
            if (count == 0) {
                count = 2;
            }
            setStateInternal((mState + 1) % count, true);
        });
    }

    /** Hears each new state after it is set by a click or {@link #setState(int, boolean)}. */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /** Hears the state a click is about to set, before it is set. */
    public void setOnPreChangeListener(OnStateChangeListener listener) {
        mOnPreChangeListener = listener;
    }

    public int getState() {
        return mState;
    }

    /** Sets the state and tells the state change listener. */
    public void setState(int state) {
        setState(state, true);
    }

    /**
     * @param callListener whether the state change listener hears it
     */
    public void setState(int state, boolean callListener) {
        mState = state;
        applyState();
        if (callListener && mOnStateChangeListener != null) {
            mOnStateChangeListener.stateChanged(this, mState);
        }
    }

    /**
     * @param arrayId an array of drawables, one a state
     */
    public void overrideImageIds(int arrayId) {
        TypedArray ids = getResources().obtainTypedArray(arrayId);
        try {
            mImageIds = new int[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                mImageIds[i] = ids.getResourceId(i, 0);
            }
        } finally {
            ids.recycle();
        }
        applyState();
    }

    /**
     * @param arrayId an array of strings, one a state
     */
    public void overrideContentDescriptions(int arrayId) {
        TypedArray texts = getResources().obtainTypedArray(arrayId);
        try {
            mDescriptions = new String[texts.length()];
            for (int i = 0; i < texts.length(); i++) {
                mDescriptions[i] = texts.getString(i);
            }
        } finally {
            texts.recycle();
        }
        applyState();
    }

    private void setStateInternal(int state, boolean fromClick) {
        if (fromClick && mOnPreChangeListener != null) {
            mOnPreChangeListener.stateChanged(this, state);
        }
        setState(state, true);
    }

    private void applyState() {
        if (mState >= 0 && mState < mImageIds.length && mImageIds[mState] != 0) {
            setImageResource(mImageIds[mState]);
        }
        if (mState >= 0 && mState < mDescriptions.length && mDescriptions[mState] != null) {
            setContentDescription(mDescriptions[mState]);
        }
    }
}
