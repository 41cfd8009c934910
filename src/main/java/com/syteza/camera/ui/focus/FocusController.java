package com.syteza.camera.ui.focus;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.syteza.camera.developer.debug.Log;

/**
 * Drives the {@link FocusRing} for a module and keeps the exposure compensation the user picks by
 * scrolling the ring's exposure bar. Ring calls run on the
 * handler given, the UI thread's.
 */
public class FocusController {
    private static final Log.Tag TAG = new Log.Tag("FocusController");

    /**
     * Receives the exposure compensation index the user scrolled to.
     */
    public interface EVChangeListener {
        void onEVChanged(int exposureValue);
    }

    private final FocusRing mFocusRing;
    private final Handler mHandler;
    private EVChangeListener mEVChangeListener;
    private int mMinExposureCompensation;
    private int mMaxExposureCompensation;
    private int mExposureCompensation;
    private boolean mFocusLocked;

    /**
     * Set when the user changed the exposure by scrolling; the module clears it when the touch
     * ends.
     */
    public boolean mEVChanged = false;

    public FocusController(FocusRing focusRing, Handler handler) {
        mFocusRing = focusRing;
        mHandler = handler;
    }

    public void setEVChangeListener(EVChangeListener listener) {
        mEVChangeListener = listener;
    }

    /**
     * Sets the range of exposure compensation indices the camera supports.
     */
    public void setExposureCompensation(int maxExposureCompensation, int minExposureCompensation) {
        mMaxExposureCompensation = maxExposureCompensation;
        mMinExposureCompensation = minExposureCompensation;
        if (mFocusRing != null && (maxExposureCompensation != 0 || minExposureCompensation != 0)) {
            runOnHandler(() -> mFocusRing.setExposureCompensation(minExposureCompensation,
                    maxExposureCompensation));
        }
    }

    /**
     * Puts the exposure compensation back to 0, telling the listener if it was elsewhere.
     */
    public void resetExposureCompensation() {
        if (mExposureCompensation == 0) {
            return;
        }
        mExposureCompensation = 0;
        if (mEVChangeListener != null) {
            mEVChangeListener.onEVChanged(0);
        }
    }

    /**
     * A vertical scroll over the preview. A scroll down lowers the exposure one step, a scroll up
     * raises it, within the camera's range.
     *
     * @return whether the ring took the scroll
     */
    public boolean onScroll(float distance) {
        if (mFocusRing == null || !mFocusRing.onScroll(distance)) {
            return false;
        }
        int value = mExposureCompensation + (distance > 0 ? -1 : 1);
        value = Math.max(mMinExposureCompensation, Math.min(mMaxExposureCompensation, value));
        if (value != mExposureCompensation) {
            mExposureCompensation = value;
            mEVChanged = true;
            Log.v(TAG, "exposure compensation " + value);
            if (mEVChangeListener != null) {
                mEVChangeListener.onEVChanged(value);
            }
        }
        return true;
    }

    public boolean isPassiveScan() {
        return mFocusRing == null || mFocusRing.isPassiveScan();
    }

    public boolean isFocusLocked() {
        return mFocusLocked;
    }

    public boolean isTouchCaptureAction(int x, int y) {
        return mFocusRing != null && mFocusRing.isTouchCaptureAction(x, y);
    }

    public void configurePreviewDimensions(RectF previewArea) {
        if (mFocusRing == null) {
            return;
        }
        runOnHandler(() -> mFocusRing.configurePreviewDimensions(previewArea));
    }

    /**
     * Hides the ring and ends a focus lock.
     */
    public void clearFocusIndicator() {
        clearFocusIndicator(false);
    }

    /**
     * @param refreshPreview true keeps a locked ring (and the lock) on screen
     */
    public void clearFocusIndicator(boolean refreshPreview) {
        if (!refreshPreview) {
            mFocusLocked = false;
        }
        if (mFocusRing == null) {
            return;
        }
        runOnHandler(() -> mFocusRing.stopFocusAnimations(refreshPreview));
    }

    /**
     * Shows the tap-focus ring at the point.
     */
    public void showActiveFocusAt(int x, int y) {
        mFocusLocked = false;
        if (mFocusRing == null) {
            return;
        }
        runOnHandler(() -> {
            mFocusRing.setFocusLocation(x, y);
            mFocusRing.highLightFocusUI();
            mFocusRing.startActiveFocus();
        });
    }

    /**
     * Shows the locked ring at the point.
     *
     * @param highlight true draws the ring at full strength, false dimmed
     */
    public void showLockFocusAt(int x, int y, boolean highlight) {
        mFocusLocked = true;
        if (mFocusRing == null) {
            return;
        }
        runOnHandler(() -> {
            mFocusRing.setFocusLocation(x, y);
            if (highlight) {
                mFocusRing.highLightFocusUI();
            } else {
                mFocusRing.darkenFocusUI();
            }
            mFocusRing.startLockFocus();
        });
    }

    /**
     * Shows the passive ring at the preview centre.
     */
    public void showPassiveFocusAtCenter() {
        mFocusLocked = false;
        if (mFocusRing == null) {
            return;
        }
        runOnHandler(() -> {
            mFocusRing.centerFocusLocation();
            mFocusRing.startPassiveFocus();
        });
    }

    /**
     * Runs the ring call now when already on the handler's thread, so a state read right after
     * (such as isPassiveScan) sees it; otherwise posts it.
     */
    private void runOnHandler(Runnable r) {
        if (mHandler == null || Looper.myLooper() == mHandler.getLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
