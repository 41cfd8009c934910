package com.syteza.camera.stats;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.ui.TouchCoordinate;

/**
 * Collects what the camera settings were when a capture was requested, so the capture can be
 * described in the log afterwards.
 */
public class CaptureSessionStatsCollector {
    private static final Log.Tag TAG = new Log.Tag("CaptureStats");

    private String mFilename;
    private boolean mIsFrontFacing;
    private boolean mIsHdr;
    private float mZoom;
    private String mFlashSetting;
    private boolean mGridLinesOn;
    private float mTimerSeconds;
    private TouchCoordinate mTouchCoordinate;
    private int mFaceCount;
    private Rect mActiveSensorSize;

    /**
     * Records the capture's request-time state. The faces and the sensor's active array size may
     * be null.
     */
    public void decorateAtTimeCaptureRequest(String filename, boolean isFrontFacing,
            boolean isHdr, float zoom, String flashSetting, boolean gridLinesOn,
            float timerSeconds, TouchCoordinate touchCoordinate, Face[] faces,
            Rect activeSensorSize) {
        mFilename = filename;
        mIsFrontFacing = isFrontFacing;
        mIsHdr = isHdr;
        mZoom = zoom;
        mFlashSetting = flashSetting;
        mGridLinesOn = gridLinesOn;
        mTimerSeconds = timerSeconds;
        mTouchCoordinate = touchCoordinate;
        mFaceCount = faces == null ? 0 : faces.length;
        mActiveSensorSize = activeSensorSize;
        Log.d(TAG, toString());
    }

    @Override
    public String toString() {
        return "capture " + mFilename + ": front=" + mIsFrontFacing + " hdr=" + mIsHdr
                + " zoom=" + mZoom + " flash=" + mFlashSetting + " grid=" + mGridLinesOn
                + " timer=" + mTimerSeconds + "s touch=" + mTouchCoordinate
                + " faces=" + mFaceCount + " activeArray=" + mActiveSensorSize;
    }
}
