package com.syteza.camera.one.camera2proxy;

import android.hardware.camera2.CaptureResult;

/**
 * Read-only view of a camera2 capture result, e.g. for filling in EXIF.
 */
public class AndroidCaptureResultProxy {
    private final CaptureResult mCaptureResult;

    public AndroidCaptureResultProxy(CaptureResult captureResult) {
        mCaptureResult = captureResult;
    }

    public <T> T get(CaptureResult.Key<T> key) {
        return mCaptureResult.get(key);
    }
}
