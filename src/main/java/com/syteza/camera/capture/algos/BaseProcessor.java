/*
 * Default behaviour for a capture algorithm: it reports that it applies, shoots one frame and
 * supplies no EV array. Subclasses override detection, shot count and per-frame keys; only
 * addAlgoCaptureKeysToRequest must be implemented. The shared fields carry state from takePicture
 * and addBaselineCaptureKeysToRequest into the per-frame key calls.
 */
package com.syteza.camera.capture.algos;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;

import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.one.OneCamera;

public abstract class BaseProcessor {

    /**
     * Per-burst EV array that subclasses fill and index by frame.
     */
    protected int[] mEvArrs;
    protected int[] mCaptureEvArrs;
    /**
     * Stays at 1 unless a subclass's takePicture sets a burst length.
     */
    protected int mShotNums = 1;
    /**
     * Set by addBaselineCaptureKeysToRequest; it stays false until that call is made.
     */
    protected boolean mIsYUVCapture = false;

    public void init(int cameraId, OneCamera.Module module) {}

    public void dinit() {}

    /**
     * By default every capture result counts as needing the algorithm.
     */
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        return true;
    }

    public void detectAlgoFromImage(Image image, AlgoController.Parameters parameters, int... data) {}

    public boolean takePicture(AlgoController.Parameters parameters) {
        return true;
    }

    public int getShotLimit() {
        return 0;
    }

    public int getShotNums() {
        return mShotNums;
    }

    protected int[] getEvArrs() {
        return null;
    }

    /**
     * Must run before addAlgoCaptureKeysToRequest so that subclasses see the current YUV flag.
     */
    public void addBaselineCaptureKeysToRequest(CaptureRequest.Builder builder,
                                                OneCamera.Parameters parameters) {
        mIsYUVCapture = parameters.yuvCaptureNeeded;
    }

    public abstract String addAlgoCaptureKeysToRequest(CaptureRequest.Builder builder, int index);

    public Object getValue() {
        return null;
    }

    public long getRestorePreviewInterval() {
        return 0;
    }

    public boolean saveLastPicture() {
        return false;
    }

    public int getExifId() {
        return 0;
    }

    public boolean isPandora() {
        return false;
    }

    public Face[] getFaces() {
        return null;
    }
}
