/*
 * Base class for clock-driven animations. Subclasses turn mStartTime and mDuration into values,
 * while running, done and cancel set the lifecycle flags and notify an optional listener. Until
 * running() is called, mStartTime stays 0, so subclass getters that compare the clock against
 * mStartTime plus mDuration report their end value.
 */
package com.syteza.camera.ui.mode;

import android.view.animation.Interpolator;

public abstract class Animation {
    protected long mDuration;
    protected long mStartTime;
    private boolean mIsRunning;
    private boolean mDone;
    private boolean mCanceled;
    protected Interpolator mInterpolator;
    protected AnimationListener mListener;

    public interface AnimationListener{
        void onAnimationStart();
        void onAnimationEnd();
        void onAnimationCanceled();
    }

    protected void compute() {}

    /**
     * Rejects negative values. An override, or code that writes mDuration directly, bypasses this
     * check.
     */
    protected void setDuration(long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException("Animation duration cannot be negative");
        }
        mDuration = durationMillis;
    }

    protected void setAnimationListener(AnimationListener listener){
        mListener = listener;
    }

    protected AnimationListener getAnimationListener(){
        return mListener;
    }

    /**
     * The start time is stamped before the listener is called, and isRunning still reports false
     * inside onAnimationStart.
     */
    protected void running(){
        mStartTime = System.currentTimeMillis();
        if(mListener != null) mListener.onAnimationStart();
        mIsRunning = true;
    }

    protected boolean isRunning(){
        return mIsRunning;
    }

    /**
     * done and cancel clear the running flag before notifying. running never resets either finish
     * flag, so hasDone and hasCanceled stay true once set.
     */
    protected void done(){
        mIsRunning = false;
        mDone = true;
        if(mListener != null) mListener.onAnimationEnd();
    }

    protected boolean hasDone(){
        return mDone;
    }

    protected void cancel(){
        mIsRunning = false;
        mCanceled = true;
        if(mListener != null) mListener.onAnimationCanceled();
    }

    protected boolean hasCanceled(){
        return mCanceled;
    }

    protected void setInterpolator(Interpolator interpolator){
        mInterpolator = interpolator;
    }
}
