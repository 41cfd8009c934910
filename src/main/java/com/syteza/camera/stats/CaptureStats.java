package com.syteza.camera.stats;

import android.os.SystemClock;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.session.CaptureSession;

/**
 * Times the stages of one image's capture, from the session start to the picture being stored,
 * and logs the durations when the image is persisted, fails or is canceled.
 */
public class CaptureStats implements CaptureSession.ImageLifecycleListener {
    private static final Log.Tag TAG = new Log.Tag("CaptureStats");

    private final boolean mLogEachStage;
    private final long mStartMillis = SystemClock.elapsedRealtime();
    private long mCaptureStartedMillis;
    private long mAllDataMillis;
    private long mProcessingStartedMillis;

    /**
     * @param logEachStage true to also log every stage as it happens, not only the summary
     */
    public CaptureStats(boolean logEachStage) {
        mLogEachStage = logEachStage;
    }

    private long elapsed() {
        return SystemClock.elapsedRealtime() - mStartMillis;
    }

    private void stage(String name) {
        if (mLogEachStage) {
            Log.d(TAG, name + " at +" + elapsed() + " ms");
        }
    }

    @Override
    public void onCaptureStarted() {
        mCaptureStartedMillis = elapsed();
        stage("capture started");
    }

    @Override
    public void onCaptureCanceled() {
        Log.d(TAG, "capture canceled after " + elapsed() + " ms");
    }

    @Override
    public void onCaptureFailed() {
        Log.d(TAG, "capture failed after " + elapsed() + " ms");
    }

    @Override
    public void onCapturePersisted() {
        Log.d(TAG, "capture persisted after " + elapsed() + " ms (started +"
                + mCaptureStartedMillis + ", all frames +" + mAllDataMillis
                + ", processing +" + mProcessingStartedMillis + ")");
    }

    @Override
    public void onTinyThumb() {
        stage("tiny thumbnail");
    }

    @Override
    public void onMediumThumb() {
        stage("medium thumbnail");
    }

    @Override
    public void onProcessingStarted() {
        mProcessingStartedMillis = elapsed();
        stage("processing started");
    }

    @Override
    public void onProcessingComplete() {
        stage("processing complete");
    }

    @Override
    public void onGetAllDataFromHal() {
        mAllDataMillis = elapsed();
        stage("all frames from camera");
    }
}
