/*
 * Turns raw sensor angles into two quarter-turn orientations and tells listeners, through the
 * handler, when either one changes. The sensor feeds MyOrientationEventListener, which passes
 * known angles to onRawOrientationChanged. There the algorithm orientation follows the nearest
 * quarter turn straight away, while the device orientation goes through roundOrientation against
 * its last value. Both last values start at CLOCKWISE_0 and only change between resume and pause.
 * Screen locking is separate: it saves the activity's requested orientation and restores it later.
 */
package com.syteza.camera.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.syteza.camera.developer.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * OrientationManager on an OrientationEventListener. The device orientation changes only once
 * the angle is more than ORIENTATION_HYSTERESIS past the half-way point, so it does not flip
 * back and forth near 45 degrees. Listeners are called on the given handler.
 */
public class OrientationManagerImpl implements OrientationManager {
    private static final Log.Tag TAG = new Log.Tag("OrientationManagerImpl");
    private static final int ORIENTATION_HYSTERESIS = 5;

    private final Context mContext;
    private final Handler mHandler;
    private final MyOrientationEventListener mOrientationListener;
    private final List<OnOrientationChangeListener> mListeners = new ArrayList<>();
    private OnARCOrientationChangeListener mARCListener;
    private DeviceOrientation mLastDeviceOrientation = DeviceOrientation.CLOCKWISE_0;
    private ARCDeviceOrientation mLastARCOrientation = ARCDeviceOrientation.CLOCKWISE_0;
    private boolean mOrientationLocked = false;
    /**
     * Holds the activity's own request while the screen is locked, so unlock can hand it back; it
     * is UNSPECIFIED until the first lock.
     */
    private int mRequestedOrientationBeforeLock = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OrientationManagerImpl(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mOrientationListener = new MyOrientationEventListener(context);
    }

    public void resume() {
        mOrientationListener.enable();
    }

    public void pause() {
        mOrientationListener.disable();
    }

    @Override
    public void addOnOrientationChangeListener(OnOrientationChangeListener listener) {
        // Null and duplicate listeners are skipped, so each listener gets at most one post per
        // change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeOnOrientationChangeListener(OnOrientationChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setARCOriListener(OnARCOrientationChangeListener listener) {
        mARCListener = listener;
    }

    @Override
    public void removeARCOriListener() {
        mARCListener = null;
    }

    @Override
    public DeviceOrientation getDeviceOrientation() {
        return mLastDeviceOrientation;
    }

    @Override
    public ARCDeviceOrientation getARCOrientation() {
        return mLastARCOrientation;
    }

    @Override
    public DeviceOrientation getDisplayOrientation() {
        DisplayManager displayManager =
                (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager == null ? null
                : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // With no display manager or default display, the rotation counts as ROTATION_0, giving
        // CLOCKWISE_0.
        int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return DeviceOrientation.CLOCKWISE_90;
            case Surface.ROTATION_180:
                return DeviceOrientation.CLOCKWISE_180;
            case Surface.ROTATION_270:
                return DeviceOrientation.CLOCKWISE_270;
            default:
                return DeviceOrientation.CLOCKWISE_0;
        }
    }

    @Override
    public boolean isOrientationLocked() {
        return mOrientationLocked;
    }

    @Override
    public void lockOrientation(Activity activity) {
        // A second lock is ignored; otherwise it would save SCREEN_ORIENTATION_LOCKED as the
        // orientation to return to, and unlock could never free the screen.
        if (mOrientationLocked || activity == null) {
            return;
        }
        mRequestedOrientationBeforeLock = activity.getRequestedOrientation();
        mOrientationLocked = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Log.d(TAG, "lock orientation");
    }

    @Override
    public void unlockOrientation(Activity activity) {
        if (!mOrientationLocked || activity == null) {
            return;
        }
        mOrientationLocked = false;
        activity.setRequestedOrientation(mRequestedOrientationBeforeLock);
        Log.d(TAG, "unlock orientation");
    }

    private static DeviceOrientation roundOrientation(DeviceOrientation last, int orientation) {
        // Worked example with last CLOCKWISE_0: 49 gives dist 49, below 50, so the orientation
        // stays; 50 gives dist 50 and from(50) yields CLOCKWISE_90. The min with 360 - dist
        // measures across the wrap: 310 gives 310, then 50, and from(310) yields CLOCKWISE_270,
        // while 350 gives only 10 and keeps CLOCKWISE_0.
        int dist = Math.abs(orientation - last.getDegrees());
        dist = Math.min(dist, 360 - dist);
        if (dist >= 45 + ORIENTATION_HYSTERESIS) {
            return DeviceOrientation.from(orientation);
        }
        return last;
    }

    private void onRawOrientationChanged(int orientation) {
        // No hysteresis here: 44 maps to CLOCKWISE_0 and 45 already maps to CLOCKWISE_90, so this
        // value can change before the device orientation does.
        ARCDeviceOrientation arc = ARCDeviceOrientation.from(orientation);
        if (arc != mLastARCOrientation) {
            mLastARCOrientation = arc;
            // The listener and the new value are captured now, so the posted call delivers this
            // change even if the field is replaced or cleared before the handler runs it.
            final OnARCOrientationChangeListener arcListener = mARCListener;
            if (arcListener != null) {
                mHandler.post(() -> arcListener.onARCOrientationChanged(this, arc));
            }
        }
        DeviceOrientation next = roundOrientation(mLastDeviceOrientation, orientation);
        if (next != mLastDeviceOrientation) {
            mLastDeviceOrientation = next;
            // Loops over a copy, so the list can change while the posts are made; each listener
            // gets its own post.
            for (final OnOrientationChangeListener listener : new ArrayList<>(mListeners)) {
                mHandler.post(() -> listener.onOrientationChanged(this, next));
            }
        }
    }

    private class MyOrientationEventListener extends OrientationEventListener {
        MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Android reports ORIENTATION_UNKNOWN when the device is close to flat; the last
            // orientations are kept rather than reset.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            onRawOrientationChanged(orientation);
        }
    }
}
